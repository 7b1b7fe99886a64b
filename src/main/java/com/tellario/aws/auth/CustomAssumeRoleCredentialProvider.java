/*
 * Supplies AWS credentials for the role named by the calling thread's innermost
 * AWSIAMAssumeRoleSession, by calling STS AssumeRole with the default credential chain. Each
 * getCredentials call builds a new STS client and makes a new request, since nothing is cached and
 * refresh does nothing.
 */
package com.tellario.aws.auth;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.auth.DefaultAWSCredentialsProviderChain;
import com.amazonaws.services.securitytoken.AWSSecurityTokenService;
import com.amazonaws.services.securitytoken.AWSSecurityTokenServiceClientBuilder;
import com.amazonaws.services.securitytoken.model.AssumeRoleRequest;
import com.amazonaws.services.securitytoken.model.AssumeRoleResult;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CustomAssumeRoleCredentialProvider implements AWSCredentialsProvider {
    private static Logger logger = LogManager.getLogger(CustomAssumeRoleCredentialProvider.class);
    @Override
    public AWSCredentials getCredentials() {
        AWSIAMAssumeRoleSession.AWSIAMRoleArn awsiamRole = AWSIAMAssumeRoleSession.getSessionIAMAWSRoleArn();
        // Returns null, rather than throwing, when no session is open on this thread or when the
        // role ARN is blank.
        if (awsiamRole == null) {
            logger.debug("awsiamRole was found to be null");
            return null;
        }
        if (StringUtils.isBlank(awsiamRole.getRoleArn())) {
            logger.debug("awsiamRoleArn.getRoleArn() is found to be empty");
            return null;
        }
        logger.info("actual role found on thread: " + awsiamRole.getRoleArn());
        AWSSecurityTokenService stsClient = AWSSecurityTokenServiceClientBuilder.standard()
                .withCredentials(new DefaultAWSCredentialsProviderChain())
                .build();
        AssumeRoleRequest assumeRequest = new AssumeRoleRequest()
                .withRoleArn(awsiamRole.getRoleArn())
                .withDurationSeconds(awsiamRole.getTimeOutDuration())
                .withRoleSessionName(awsiamRole.getSessionName());
        AssumeRoleResult assumeResult;
        // The client is shut down even when assumeRole throws; the exception then propagates to
        // the caller.
        try {
            assumeResult = stsClient.assumeRole(assumeRequest);
        } finally {
            stsClient.shutdown();
        }

        // Builds session credentials from the temporary key pair and token. STS issues them for
        // the session's timeout, which is 3600 seconds unless set otherwise.
        BasicSessionCredentials temporaryCredentials =
                new BasicSessionCredentials(
                        assumeResult.getCredentials().getAccessKeyId(),
                        assumeResult.getCredentials().getSecretAccessKey(),
                        assumeResult.getCredentials().getSessionToken());
        logger.info("Assume role access key: " + temporaryCredentials.getAWSAccessKeyId());
        return temporaryCredentials;
    }

    /**
     * There is nothing to refresh, because every getCredentials call fetches new credentials.
     */
    @Override
    public void refresh() {

    }
}
