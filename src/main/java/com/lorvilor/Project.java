package com.lorvilor;

import com.lorvilor.manoa.manoa_db.ManoaDB;

import java.io.File;
import java.io.IOException;
import java.util.Set;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * A dataset managed and displayed by the GUI.
 */
public class Project
{
    /**
     * These fields are static, so each new Project replaces the name, directory and database for
     * all instances. The getters always report the latest one constructed.
     */
    private static String name;
    private static String projectDirectory;
    protected static ManoaDB db;
    protected static ObservableList<String> dbObservableList = FXCollections.observableArrayList();

    public Project(String name, String projectDirectory)
    {
        Project.name = name;
        Project.projectDirectory = projectDirectory;

        Project.db = new ManoaDB();
    }

    public String getName()
    {
        return name;
    }

    public String getProjectDirectory()
    {
        return projectDirectory;
    }

    public String getBaseFilePath()
    {
        // Adds a trailing slash: "/data" gives "/data/".
        return String.format("%s/", projectDirectory);
    }

    public boolean isValid()
    {
        File directory = new File(projectDirectory);
        // The path must exist but need not be a directory.
        return name.length() > 0 && directory.exists();
    }

    /**
     * Loads the project database from file.
     * @return true if the file is read successfully else false indicating it failed to load.
     */
    public boolean loadDatabase()
    {
        try
        {
            // The file is name.db inside the project directory, so "/data" and "run1" give
            // "/data/run1.db". The key list is refreshed only after a successful read. On failure
            // it keeps its previous keys.
            db.readDB(projectDirectory+ "/" +name+".db");

            dbObservableList.clear();
            for(String s : getDatabaseKeyset())
            {
                dbObservableList.add(s);
            }
            return true;
        }
        catch(IOException ex)
        {
            return false;
        }
    }

    /**
     * Removes all entries in the ManoaDB instance.
     */
    public void clearDatabase()
    {
        // Both are cleared together so the key list matches the empty database.
        db.clear();
        dbObservableList.clear();
    }

    /**
     * @return a Set<String> containing the keys from the project database.
     */
    public Set<String> getDatabaseKeyset()
    {
        return db.keySet();
    }

    /**
     * @return the number of entries in the project database.
     */
    public int getDatabaseSize()
    {
        return db.size();
    }

}
