/*
 * Checks that Program starts an external program in a given folder when it is built, gathers its
 * output into a buffer and passes typed commands to it. It also checks the messages Program gives
 * when the program cannot start, is already running or has ended. The tests expect the executable
 * at ENGINE to print its start folder and a line for each command it gets.
 */
package com.lorvilor;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProgramTest
{
    /**
     * The relative path is resolved against the folder the tests run from.
     */
    static final String ENGINE = new File("stubs/hydranxr.exe").getAbsolutePath();

    @TempDir
    File dir;

    @BeforeAll
    static void toolkit()
    {
        Fx.start();
    }

    private static void waitForOutput(Program program, String text)
    {
        Fx.waitFor(text, () -> program.getOutputBuffer().toString().contains(text));
    }

    @Test
    void aTypedQuitEndsTheEngine()
    {
        Program program = new Program(ENGINE, dir.getPath());
        // The printed start folder shows that the second constructor argument becomes the working
        // folder.
        waitForOutput(program, "started in " + dir.getPath());
        program.callCommand("ll m");
        waitForOutput(program, "got command: ll m");

        program.callCommand("quit");
        // isRunning is checked only after the process has ended, and output written before exit
        // stays in the buffer.
        program.waitTermination();
        assertFalse(program.isRunning());
        assertTrue(program.getOutputBuffer().toString().contains("got command: quit"));
    }

    @Test
    void anEngineThatCannotStartIsReportedAndNotRun()
    {
        String missing = new File(dir, "none.exe").getPath();
        Program program = new Program(missing, dir.getPath());
        Fx.ok("Error starting terminal application " + missing + ".");
        assertFalse(program.isRunning());
    }

    @Test
    void commandsAreRefusedOnceTheEngineHasEnded()
    {
        Program program = new Program(ENGINE, dir.getPath());
        // The constructor has already started the program, so a second run is refused with the
        // message below.
        program.run();
        Fx.ok("Terminal application is already running.");

        program.quit();
        program.waitTermination();
        // After termination, callCommand is refused and the command text never reaches the output
        // buffer.
        program.callCommand("ll m");
        Fx.ok("Terminal application is not running.");
        assertFalse(program.getOutputBuffer().toString().contains("ll m"));
    }
}
