/*
 * Maps each kind of enrollment target to a numeric code, an optional EnrollmentEntity class and
 * the SWLHStrategy tied to it. Two static maps are filled in the static block once the constants
 * exist, and they resolve a type from its code or from an entity class. getPriority reads through
 * to the strategy.
 */
package com.tellario.core.model.enrollment;

import com.tellario.core.model.org.ApplicationInstance;
import com.tellario.core.model.org.ConsumerApp;
import com.tellario.core.model.org.Instance;
import com.tellario.core.model.org.SWLHStrategy;
import com.tellario.core.model.org.Tenant;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public enum  EntityTypeEnum {
    INSTANCE(1, Instance.class, SWLHStrategy.PER_INSTANCE),
    CONSUMERAPP(2, ConsumerApp.class, SWLHStrategy.PER_CONSUMER_APP),
    SYSTEM(3, null, SWLHStrategy.NONE),
    TENANT(4, Tenant.class, SWLHStrategy.GLOBAL_SAAS),
    PROJECT(5, null, SWLHStrategy.NONE),
    VERSIONTAG(6, null, SWLHStrategy.NONE),
    APPLICATION(7, ApplicationInstance.class, SWLHStrategy.NONE);

    private static Map<Integer, EntityTypeEnum> map = new HashMap<>();

    /**
     * SYSTEM, PROJECT and VERSIONTAG have no class, so all three are put under the null key, and
     * only VERSIONTAG, written last, remains there.
     */
    private static Map<Class<? extends EnrollmentEntity>, EntityTypeEnum> classMap = new HashMap<>();

    private final int value;

    /**
     * Returns null for an unknown code.
     */
    public static EntityTypeEnum valueOf(final int entityTypeEnum) {
        return map.get(entityTypeEnum);
    }

    /**
     * Skips the null key and picks a registered class that equals, or is a supertype of, the
     * argument. So a subclass of Tenant resolves to TENANT. Returns null when no class matches.
     */
    public static EntityTypeEnum valueOf(final Class<? extends EnrollmentEntity> enrollmentEntityClass) {
        Optional<Class<? extends EnrollmentEntity>> possibleEnrollmentEntityClass = classMap.keySet().stream()
                .filter(Objects::nonNull)
                .filter(aClass -> aClass.isAssignableFrom(enrollmentEntityClass))
                .findFirst();
        if (possibleEnrollmentEntityClass.isEmpty()) {
            return null;
        } else {
            return classMap.get(possibleEnrollmentEntityClass.get());
        }
    }

    public int getValue() {
        return value;
    }

    static {
        for (EntityTypeEnum enrollmentEntityType : EntityTypeEnum.values()) {
            map.put(enrollmentEntityType.value, enrollmentEntityType);
        }
        for (EntityTypeEnum enrollmentEntityType : EntityTypeEnum.values()) {
            classMap.put(enrollmentEntityType.enrollmentEntityClass, enrollmentEntityType);
        }
    }
    private final Class<? extends EnrollmentEntity> enrollmentEntityClass;
    private final SWLHStrategy associatedSWLHStrategy;

    EntityTypeEnum(final int value, Class<? extends EnrollmentEntity> enrollmentEntityClass, final SWLHStrategy associatedSWLHStrategy) {
        this.value = value;
        this.enrollmentEntityClass = enrollmentEntityClass;
        this.associatedSWLHStrategy = associatedSWLHStrategy;
    }



    public SWLHStrategy getAssociatedSWLHStrategy() {
        return associatedSWLHStrategy;
    }

    /**
     * Delegates to the associated strategy, which no declared constant leaves null.
     */
    public int getPriority() { return getAssociatedSWLHStrategy().getPriority(); }

    public Class<? extends EnrollmentEntity> getEnrollmentEntityClass() {
        return enrollmentEntityClass;
    }
}
