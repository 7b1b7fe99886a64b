package com.tellario.aws.auth;

import com.amazonaws.auth.AWSCredentialsProviderChain;
import com.amazonaws.auth.DefaultAWSCredentialsProviderChain;

/**
 * Tries the role assumed on the current thread first, then the SDK's default chain. The last
 * provider is not reused, because the role is set per thread and may be gone on the next call.
 */
public class CustomDefaultAWSCredentialsProviderChain extends AWSCredentialsProviderChain {

    public CustomDefaultAWSCredentialsProviderChain() {
        super(new CustomAssumeRoleCredentialProvider(), new DefaultAWSCredentialsProviderChain());
        setReuseLastProvider(false);
    }
}
