/*
 * Defines the system roles. Each role has a numeric code and a priority, where a smaller number
 * ranks higher: SuperAdmin at 10 is highest and ApplicationUser at 60 is lowest. A static map is
 * built once when the class loads and resolves codes back to roles. getAllRoles expands a user's
 * role names into every role at or below their highest one.
 */
package com.tellario.core.model.enrollment;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

public enum  EnrollmentRoleEnum {
    SuperAdmin(1, 10),
    InstanceAdmin(2, 20),
    AppConsumerAdmin(3, 30),
    AppConsumerEditor(4, 40),
    AppConsumerView(5, 50),
    JobExecutor(6, 45),
    TenantAdmin(7, 15),
    ApplicationUser(8, 60);
    private int rolePriority = 0;
    private final int value;
    private static Map map = new HashMap<>();
    EnrollmentRoleEnum(int val, int priority) {
        this.value = val;
        this.rolePriority = priority;
    }

    static {
        for (EnrollmentRoleEnum role : EnrollmentRoleEnum.values()) {
            map.put(role.value, role);
        }
    }

    /**
     * Looks a role up by numeric code rather than by name, and returns null for an unknown code.
     */
    public static EnrollmentRoleEnum valueOf(int role) {
        return (EnrollmentRoleEnum) map.get(role);
    }

    public int value() {
        return value;
    }
    public int getRolePriority() {
        return rolePriority;
    }

    public static Map<String, Integer> getAllRolesWithPriority() {
        Map<String, Integer> rolesWithPriority = new HashMap<>();
        Arrays.stream(EnrollmentRoleEnum.values())
                .forEach(rolesType -> rolesWithPriority.put(rolesType.name(), rolesType.getRolePriority()));
        return rolesWithPriority;
    }

    /**
     * Null or empty input is returned as is. Otherwise names are matched case-insensitively, the
     * matched role with the smallest priority number is taken, and every role whose priority is
     * greater than or equal to it is returned. For example, ["TenantAdmin"] has priority 15, so
     * the result is all roles except SuperAdmin. Unmatched names are ignored unless none match,
     * which throws. The result order follows HashMap iteration.
     */
    public static String[] getAllRoles(final String[] currentRoles) {
        if (Objects.isNull(currentRoles)) {
            return currentRoles;
        }
        if ((currentRoles.length == 0)) {
            return currentRoles;
        }
        List<String> currentRolesList = Arrays.asList(currentRoles);
        Map<String, Integer> rolesWithPriority = getAllRolesWithPriority();
        Optional<Map.Entry<String, Integer>> highestRole = rolesWithPriority.entrySet()
                .stream()
                .filter(roleWithPriority -> currentRolesList.stream().anyMatch(roleWithPriority.getKey()::equalsIgnoreCase))
                .sorted(Comparator.comparing(Map.Entry::getValue))
                .findFirst();
        if (highestRole.isPresent()) {
            List<String> roles = rolesWithPriority.entrySet().stream()
                    .filter(roleWithPriority -> roleWithPriority.getValue() >= highestRole.get().getValue())
                    .map(filteredRoleWithPriority -> filteredRoleWithPriority.getKey()).collect(Collectors.toList());
            String [] rolesArray = new String[roles.size()];
            return roles.toArray(rolesArray);
        } else {
            throw new RuntimeException("None of the roles are defined system roles: " + Arrays.toString(currentRoles));
        }
    }
}
