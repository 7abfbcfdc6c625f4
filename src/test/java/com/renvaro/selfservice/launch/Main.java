package com.renvaro.selfservice.launch;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Plain main() for the launcher, outside surefire (whose fork keeps standard input for itself).
 * An argument names a script file (same as -Dlaunch.script). Robolectric has no entry point other
 * than a test runner, so this runs LaunchApp through JUnit.
 */
public class Main
{
    public static void main(String[] args)
    {
        if (args.length > 0 && !args[0].isEmpty())
        {
            System.setProperty("launch.script", args[0]);
        }
        LaunchApp.startServer();
        Result result = new JUnitCore().run(LaunchApp.class);
        for (Failure failure : result.getFailures())
        {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
