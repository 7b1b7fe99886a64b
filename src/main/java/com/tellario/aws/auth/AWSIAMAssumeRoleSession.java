/*
 * Tracks, per thread, which IAM role credentials should be obtained for, using a stack so that
 * sessions can nest. Opening a session pushes a role ARN and a session name, and closing it pops
 * them. CustomAssumeRoleCredentialProvider reads the top entry through getSessionIAMAWSRoleArn.
 * Sessions must be closed on the thread that opened them and in reverse order, which
 * try-with-resources provides.
 */
package com.tellario.aws.auth;

import java.util.Stack;

public class AWSIAMAssumeRoleSession implements AutoCloseable {
    // per-thread stack of assumed roles, so sessions can be nested
    private static ThreadLocal<Stack<AWSIAMRoleArn>> awsiamRoleArnThreadLocal = new ThreadLocal<>();

    /**
     * Creates the thread's stack on first use and pushes the new role. That role is the one
     * returned until this session is closed or a nested one is opened.
     */
    public AWSIAMAssumeRoleSession(String roleArn, String sessionName) {
        Stack<AWSIAMRoleArn> awsiamRoleArnStack = null;
        if (awsiamRoleArnThreadLocal.get() != null) {
            awsiamRoleArnStack = awsiamRoleArnThreadLocal.get();
        } else {
            awsiamRoleArnStack = new Stack<AWSIAMRoleArn>();
            awsiamRoleArnThreadLocal.set(awsiamRoleArnStack);
        }
        awsiamRoleArnStack.push(new AWSIAMRoleArn(roleArn, sessionName));
    }

    @Override
    public void close() {
        // Pops whichever entry is on top, so closing out of order removes another session's role.
        // Removing the thread-local once it is empty stops pooled threads from holding an empty
        // stack; it also means a close without a matching open throws NullPointerException.
        awsiamRoleArnThreadLocal.get().pop();
        if (awsiamRoleArnThreadLocal.get().empty()) {
            awsiamRoleArnThreadLocal.remove();
        }
    }

    public static AWSIAMRoleArn getSessionIAMAWSRoleArn() {
        Stack<AWSIAMRoleArn> awsiamRoleArnStack = awsiamRoleArnThreadLocal.get();
        // Returns null when no session is open. A stack that exists is never empty, because close
        // removes it once it empties, so peek does not throw.
        return awsiamRoleArnStack == null ? null : awsiamRoleArnStack.peek();
    }

    public static class AWSIAMRoleArn {
        private final String roleArn;
        private final String sessionName;
        private final Integer timeOutDuration;

        private AWSIAMRoleArn(String roleArn, String sessionName, Integer timeOutDuration) {
            this.roleArn = roleArn;
            this.sessionName = sessionName;
            this.timeOutDuration = timeOutDuration;
        }

        public AWSIAMRoleArn(String roleArn, String sessionName) {
            // Defaults the duration to 3600, which the provider passes to STS as seconds.
            this(roleArn, sessionName, 3600);
        }

        public String getRoleArn() {
            return roleArn;
        }

        public String getSessionName() {
            return sessionName;
        }

        public Integer getTimeOutDuration() {
            return timeOutDuration;
        }
    }

    /**
     * Opens two nested sessions and then a separate one, fetching credentials in each so that the
     * active role can be observed.
     */
    public static void main(String[] args) {
        try(AWSIAMAssumeRoleSession awsiamAssumeRoleSession = new AWSIAMAssumeRoleSession("roleArn1", "sessionName1")) {
            CustomDefaultAWSCredentialsProviderChain CustomDefaultAWSCredentialsProviderChain1 = new CustomDefaultAWSCredentialsProviderChain();
            CustomDefaultAWSCredentialsProviderChain1.getCredentials();
            try (AWSIAMAssumeRoleSession awsiamAssumeRoleSessionNested = new AWSIAMAssumeRoleSession("roleArn1", "sessionName")) {
                CustomDefaultAWSCredentialsProviderChain CustomDefaultAWSCredentialsProviderChain11 = new CustomDefaultAWSCredentialsProviderChain();
                CustomDefaultAWSCredentialsProviderChain11.getCredentials();
            }
        }
        catch (Exception ex){
            System.out.println(ex);
        }
        try(AWSIAMAssumeRoleSession awsiamAssumeRoleSession = new AWSIAMAssumeRoleSession("roleArn2", "sessionName")) {
            CustomDefaultAWSCredentialsProviderChain CustomDefaultAWSCredentialsProviderChain1 = new CustomDefaultAWSCredentialsProviderChain();
            CustomDefaultAWSCredentialsProviderChain1.getCredentials();
        }
        catch (Exception e){
            System.out.println(e);
        }
    }
}
