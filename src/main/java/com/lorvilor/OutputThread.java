/*
 * Copies a Program's combined output, one character at a time, into the Program's shared
 * StringBuffer on a background thread, then calls terminate when the stream ends or a read fails.
 */
package com.lorvilor;

import java.io.IOException;
import java.io.InputStreamReader;

public class OutputThread extends Thread
{
    Program program;
    InputStreamReader reader;
    StringBuffer outputBuffer;

    public OutputThread(Program program)
    {
        this.program = program;
        // The reader is captured here, so the Program's streams must already exist when this is
        // constructed.
        this.reader = program.getReader();
        this.outputBuffer = program.getOutputBuffer();
    }

    @Override
    /**
     * Continuously reads output from an external program's stdout.
     * These characters are appended to a shared StringBuffer object.
     */
    public void run()
    {
        int c;
        try
        {
            while ((c = reader.read()) != -1)
            {
                outputBuffer.append((char) c);
            }
        }
        catch (IOException e)
        {
            Alerts.displayAlert("Output Thread", "Failed to read output");
            e.printStackTrace();
        }
        program.terminate();
    }
}
