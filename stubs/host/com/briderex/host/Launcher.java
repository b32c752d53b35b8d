// The start: runs the game under Robolectric (the phone's stand-in) through JUnitCore and a script
// of steps (see GameRun). mvn -q test-compile exec:exec [-Dscript=FILE] [-Dorderup.store=amazon]
package com.briderex.host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class Launcher {
    public static void main(String[] args) {
        System.setProperty("orderup.script", args.length > 0 ? args[0] : "stubs/host/example.script");
        Result result = JUnitCore.runClasses(GameRun.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.out.println("launcher: " + (result.wasSuccessful() ? "all steps ran" : "a step failed"));
        System.exit(result.wasSuccessful() && result.getRunCount() > 0 ? 0 : 1);
    }
}
