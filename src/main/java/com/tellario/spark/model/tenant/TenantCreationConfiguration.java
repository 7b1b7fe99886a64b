/*
 * Abstract base for settings used when creating a tenant. Its one shown subtype holds the Cognito
 * pool region, the pool id, and a provisioning account key and secret, all as plain strings with
 * bean accessors.
 */
package com.tellario.spark.model.tenant;

public abstract class TenantCreationConfiguration {

	/**
	 * Concrete Cognito variant; it adds only fields and accessors, no checks, so any field may be
	 * null.
	 */
	public static class TenantCreationConfigurationCognito extends TenantCreationConfiguration{
		private String cognitoPoolRegion;
		private String cognitoPoolId;
		private String cognitoProvisioningAccountKey;
		/**
		 * The field name keeps a leading "get", so its accessor names become
		 * getGetCognitoProvisioningAccountSecret and setGetCognitoProvisioningAccountSecret.
		 */
		private String getCognitoProvisioningAccountSecret;
		
		public String getCognitoPoolRegion() {
			return cognitoPoolRegion;
		}
		public void setCognitoPoolRegion(String cognitoPoolRegion) {
			this.cognitoPoolRegion = cognitoPoolRegion;
		}
		public String getCognitoPoolId() {
			return cognitoPoolId;
		}
		public void setCognitoPoolId(String cognitoPoolId) {
			this.cognitoPoolId = cognitoPoolId;
		}
		public String getCognitoProvisioningAccountKey() {
			return cognitoProvisioningAccountKey;
		}
		public void setCognitoProvisioningAccountKey(String cognitoProvisioningAccountKey) {
			this.cognitoProvisioningAccountKey = cognitoProvisioningAccountKey;
		}
		public String getGetCognitoProvisioningAccountSecret() {
			return getCognitoProvisioningAccountSecret;
		}
		public void setGetCognitoProvisioningAccountSecret(String getCognitoProvisioningAccountSecret) {
			this.getCognitoProvisioningAccountSecret = getCognitoProvisioningAccountSecret;
		}
	}
}
