/*
 * Lets a test assert that code calls System.exit. A temporary SecurityManager throws from
 * checkExit, the exception is caught as the expected outcome, and the previous manager is restored
 * in every case.
 */
package com.lorreria.nifubufu;

import static org.junit.Assert.fail;

import java.security.Permission;

/** Runs an action that must call System.exit, and stops the exit from ending the test JVM. */
public class ExitTrap {
    private static class Exited extends SecurityException {
    }

    @SuppressWarnings("removal")
    public static void assertExits(Runnable action) {
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new Exited();
            }
        });
        try {
            action.run();
            fail("the app did not exit");
        } catch (Exited expected) {
        } finally {
            System.setSecurityManager(previous);
        }
    }
}
