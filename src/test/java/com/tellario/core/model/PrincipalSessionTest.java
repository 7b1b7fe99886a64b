/*
 * Checks how PrincipalSession parses and prints session strings. A user session prints as zps_
 * followed by the instance and consumer-app codes. A launcher-host session adds a third code and
 * uses zpss_, and parsing it gives that third code back as the swlh id. The value all counts as
 * for-all.
 */
package com.tellario.core.model;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PrincipalSessionTest {

    @Test
    void parsesLauncherHostSessionFromBaseUrlAndGivesItBack() {
        // The base URL's path ends in zpss_all_all_152, and the parsed session prints back exactly
        // that string.
        WebBaseUrl webBaseUrl = new WebBaseUrl("Bearer x", "https://tenant.sample.example:9998/flows/zpss_all_all_152/");

        PrincipalSession session = PrincipalSession.parse(webBaseUrl);

        assertTrue(session.isSWLH());
        assertEquals("152", session.getSwlhId());
        assertTrue(session.isInstanceForAll());
        assertTrue(session.isConsumerAppForAll());
        assertEquals("zpss_all_all_152", session.toString());
    }

    @Test
    void userSessionHasNoSwlhIdAndRoundTrips() {
        PrincipalSession session = new PrincipalSession("12", "34");

        assertEquals("zps_12_34", session.toString());
        PrincipalSession parsed = PrincipalSession.parse(session.toString());
        assertFalse(parsed.isSWLH());
        // A two-part zps session carries no swlh id, so getSwlhId is null rather than empty.
        assertNull(parsed.getSwlhId());
        assertEquals("12", parsed.getInstanceCode());
        assertEquals("34", parsed.getConsumerAppCode());
        assertFalse(parsed.isInstanceForAll());
    }

    @Test
    void launcherHostSessionBuiltFromCodesParsesBack() {
        String sessionString = new PrincipalSession("12", "34", "56").toString();

        assertEquals("zpss_12_34_56", sessionString);
        assertEquals("56", PrincipalSession.parse(sessionString).getSwlhId());
    }

    @Test
    void rejectsWhatIsNotASessionString() {
        assertThrows(IllegalArgumentException.class, () -> PrincipalSession.parse("flows"));
        // A zpss string with only two codes lacks the swlh id and is rejected like any text
        // without the prefix.
        assertThrows(IllegalArgumentException.class, () -> PrincipalSession.parse("zpss_12_34"));
    }
}
