/*
 * Starts an external executable in the project directory as soon as it is constructed, merges its
 * stderr into stdout, and lets an OutputThread copy that output into outputBuffer while
 * callCommand writes newline-ended commands to its stdin. run must create the process, then the
 * streams, then the thread, because OutputThread reads the reader when it is constructed. When
 * output ends, OutputThread calls terminate, which clears running, closes the streams and waits
 * for the process to exit.
 */
package com.lorvilor;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

/**
 * An external application which runs as a process on the host OS.
 */
public class Program
{
    private String programExe;
    private String projectDirectory;
    private ProcessBuilder builder;
    private Process process;
    private boolean running;
    private InputStream stdout;
    private OutputStream stdin;
    private InputStreamReader reader;
    private BufferedWriter writer;
    /**
     * StringBuffer is synchronized, so the output thread can append while other code reads it.
     */
    private StringBuffer outputBuffer;
    private OutputThread outputThread;

    public Program(String programExe, String projectDirectory)
    {
        this.programExe = programExe;
        this.projectDirectory = projectDirectory;
        this.outputBuffer = new StringBuffer();
        running = false;
        run();
    }

    public void run()
    {
        // running becomes true only after all three steps; if the process fails to start, the
        // method returns before streams or thread are created and running stays false.
        if (!running)
        {
            initializeProcess();
            if (process == null) return;
            initializeStreams();
            initializeOutputThread();
            running = true;
        }
        else
        {
            Alerts.displayAlert(Main.windowTitle, "Terminal application is already running.");
        }
    }

    public boolean isRunning()
    {
        return this.running;
    }

    public boolean isOutputThreadAlive()
    {
        // always reports the output thread as alive
        return true;
    }

    public void terminate()
    {
        // Clearing running first makes callCommand refuse new commands during shutdown; this
        // normally runs on the output thread after output ends, so the wait below blocks that
        // thread rather than the caller of callCommand.
        this.running = false;
        terminateStreams();
        terminateProcess();
    }

    public void waitTermination()
    {
        try
        {
            // Blocks until the output thread ends, by which point it has also called terminate.
            outputThread.join();
        }
        catch (InterruptedException ex)
        {
            System.err.println("* ERROR JOINING MAIN THREAD!");
            ex.printStackTrace();
        }
    }

    private void initializeProcess()
    {
        builder = new ProcessBuilder(this.programExe);
        builder.directory(new File(this.projectDirectory));
        // Merging stderr into stdout lets one reader and one thread collect all output in the
        // order it was written.
        builder.redirectErrorStream(true);
        try
        {
            process = builder.start();
        }
        catch (IOException ex)
        {
            System.err.println("* ERROR STARTING PROCESS!");
            ex.printStackTrace();
            Alerts.displayAlert(Main.windowTitle, String.format("Error starting terminal application %s.", programExe));
        }
    }

    protected void terminateProcess()
    {
        try
        {
            // Waits for the process to exit after its streams have been closed.
            process.waitFor();
        }
        catch (InterruptedException ex)
        {
            System.err.println("* ERROR WAITING FOR PROCESS!");
            ex.printStackTrace();
        }
    }

    private void initializeStreams()
    {
        stdin = process.getOutputStream();
        stdout = process.getInputStream();
        reader = new InputStreamReader(stdout);
        writer = new BufferedWriter(new OutputStreamWriter(stdin));
    }

    private void terminateStreams()
    {
        try
        {
            reader.close();
            writer.close();
            stdin.close();
            stdout.close();
        }
        catch (IOException ex)
        {
            System.err.println("* ERROR CLOSING STREAMS!");
            ex.printStackTrace();
        }
    }

    public StringBuffer getOutputBuffer()
    {
        return outputBuffer;
    }

    public InputStreamReader getReader()
    {
        return reader;
    }

    private void initializeOutputThread()
    {
        outputThread = new OutputThread(this);
        outputThread.start();
    }

    public void callCommand(String command)
    {
        if (this.running && outputThread.isAlive())
        {
            try
            {
                // The newline ends the command, and flush sends it at once instead of leaving it
                // in the BufferedWriter.
                writer.write(command + "\n");
                writer.flush();
            }
            catch (IOException e)
            {
                Alerts.displayAlert(Main.windowTitle, String.format("Error sending command %s to terminal application.", command));
                e.printStackTrace();
            }
        }
        else
        {
            Alerts.displayAlert(Main.windowTitle, "Terminal application is not running.");
        }
    }

    public void quit()
    {
        // Sends the text quit as a command; running only becomes false later, when the program's
        // output ends and OutputThread calls terminate.
        callCommand("quit");
    }
}
