/*
 * Links a host, identified by SWLHostId, to the thing it serves, and each nested subclass names
 * one kind of target through its own id fields. SWLHForInstance adds an instance id,
 * SWLHForGlobalSaaS adds nothing, SWLHForConsumerApp adds a consumer app id, and SWLHForDevAppUser
 * adds both a user id and a consumer app id. The host id is a primitive long, so objects built
 * with the no-arg constructor hold 0 until it is set.
 */
package com.tellario.spark.model.exec;

import com.tellario.core.model.Entity;

public abstract class SWLHEntityAssociation extends Entity {
    private long SWLHostId;

    public SWLHEntityAssociation() {
    }

    public SWLHEntityAssociation(Long id, long SWLHostId) {
        super(id);
        this.SWLHostId = SWLHostId;
    }

    public long getSWLHostId() {
        return SWLHostId;
    }

    public void setSWLHostId(long SWLHostId) {
        this.SWLHostId = SWLHostId;
    }

    public  static class SWLHForInstance extends  SWLHEntityAssociation {
        private Long instanceId;
        public SWLHForInstance() {
            super();
        }
        public SWLHForInstance(Long id, long SWLHostId, Long instanceId) {
            super(id, SWLHostId);
            this.instanceId = instanceId;
        }

        public Long getInstanceId() {
            return instanceId;
        }

        public void setInstanceId(Long instanceId) {
            this.instanceId = instanceId;
        }
    }

    /**
     * Has no no-arg constructor, so it can only be built with an id and a host id.
     */
    public static class SWLHForGlobalSaaS extends SWLHEntityAssociation {
        public SWLHForGlobalSaaS(Long id, long SWLHostId) {
            super(id, SWLHostId);
        }
    }

    /**
     * Like SWLHForGlobalSaaS, it has no no-arg constructor; consumerAppId is boxed here and may be
     * null.
     */
    public static class SWLHForConsumerApp extends  SWLHEntityAssociation {
        private Long consumerAppId;

        public SWLHForConsumerApp(Long id, long SWLHostId, Long consumerAppId) {
            super(id, SWLHostId);
            this.consumerAppId = consumerAppId;
        }

        public Long getConsumerAppId() {
            return consumerAppId;
        }

        public void setConsumerAppId(Long consumerAppId) {
            this.consumerAppId = consumerAppId;
        }
    }

    public static class SWLHForDevAppUser extends SWLHEntityAssociation {
        private long userId;
        private long consumerAppId;

        public SWLHForDevAppUser() {
            super();
        }

        /**
         * Here the host id comes last, after userId and consumerAppId, while the sibling
         * constructors take it second. Because all three are long, swapped arguments still compile
         * without error.
         */
        public SWLHForDevAppUser(Long id, long userId, long consumerAppId, long SWLHostId) {
            super(id, SWLHostId);
            this.userId = userId;
            this.consumerAppId = consumerAppId;
        }

        public long getUserId() {
            return userId;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public long getConsumerAppId() {
            return consumerAppId;
        }

        public void setConsumerAppId(long consumerAppId) {
            this.consumerAppId = consumerAppId;
        }
    }

}
