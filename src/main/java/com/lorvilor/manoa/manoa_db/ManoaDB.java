/*
 * Holds named array nodes in a map sorted by name, filled by addNode, by a multi-record binary
 * file, by a single-node file, or by Java serialization. readDB reads each record's name length,
 * name, type, dimension count and per-dimension sizes as little-endian values. It then lets the
 * new node read its own data bytes before the next record header is read, and a name length of
 * zero or less ends the file. Lookups by name expect the name to be present.
 */
package com.lorvilor.manoa.manoa_db;

import com.lorvilor.Alerts;
import com.lorvilor.Main;
import com.lorvilor.fileutilities.cfiles.C_FilesLittleEndian;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Set;
import java.util.TreeMap;

public class ManoaDB implements Serializable
{
	/**
	 * Sorted keys let getNextMember walk names in order, and this map is what serialization writes
	 * and restores.
	 */
	private TreeMap<String,ManoaDB_Node> manoaDB;

	/**
	 * Constructor Method
	 */
	public ManoaDB()
	{
		manoaDB = new TreeMap<>();
	}
	
	public Object addNode(String name, int type, int dim, int[] size)
	{
		ManoaDB_Node node = new ManoaDB_Node(name,type,dim,size);
		// put replaces any node already stored under this name, so adding a name again drops its
		// old data.
		manoaDB.put(name, node);
		return node.getData();
	}
	
	public void longListing()
	{
		System.out.println("Listing of database");
		manoaDB.keySet().forEach((key) -> {
			System.out.println(manoaDB.get(key));
		});
		
		if (manoaDB.size() == 0)
		{
			System.out.println("Database is empty");
		}
		System.out.println("");
	}
	
	public int size()
	{
		return manoaDB.size();
	}
	
	public Set<String> keySet()
	{
		return manoaDB.keySet();
	}
	
	public boolean isMember(String name)
	{
		return manoaDB.containsKey(name);
	}
	
	public String getNextMember(String name)
	{
		if (name == null)
		{
			// A null name starts the walk at the smallest key, and later calls step with higherKey
			// until it returns null; for keys a and b the sequence is null to a, a to b, b to
			// null.
			return manoaDB.isEmpty() ? null : manoaDB.firstKey();
		}
		else
		{
			return manoaDB.higherKey(name);
		}
	}
	
	public Object getData(String name)
	{
		return manoaDB.get(name).getData();
	}
	 
	public int[] nodeDataSize(String name)
	{
		return manoaDB.get(name).getSize();
	}
	
	public static final String getTypeString(int key)
	{
		switch (key)
		{
			case 0: return "VOID";
			case 1: return "CHAR1";
			case 3: return "P_VOID";
			case 4: return "INT4";
			case 7: return "REAL4";
			case 8: return "REAL8";
			case 9: return "REAL16";
			case 15: return "COMP8";
			case 16: return "COMP16";
			default: return "UNKNOWN";
		}
	}
	
	public String getTypeString(String name)
	{
		int key = manoaDB.get(name).getType();
		return getTypeString(key);
	}
	
	public void removeNode(String name)
	{
		manoaDB.remove(name);
	}
	
	public void clear()
	{
		manoaDB.clear();
	}
	
	public void moveNode(String oldName, String newName)
	{
		ManoaDB_Node node = manoaDB.get(oldName);
		if (node == null)
		{
			System.out.println("Node does not exist");
			return;
		}
		
		// The same node object is re-keyed, so its data is kept; a node already stored under
		// newName is replaced.
		removeNode(oldName);
		manoaDB.put(newName, node);
		node.setName(newName);
	}
	
	public void displayData(String name)
	{
		manoaDB.get(name).displayData();
	}
	
	public void exportTabData(String name, BufferedWriter br) throws IOException
	{
		manoaDB.get(name).exportTabData(br);
	}
	
	public void readDB(String filename) throws IOException
	{
		// count starts at 1 and goes up after each record, so after three records it is 4 and the
		// pre-decrement at the end reports 3; with no records the test fails and no alert is
		// shown.
		int count = 1;
		
		try (
            FileInputStream inputf = new FileInputStream(filename);
			)
		{
			while (true)
			{
				int nameLength;
				try
				{
					nameLength = C_FilesLittleEndian.readInt(inputf);
				}
				catch (IOException ex)
				{
					Alerts.displayAlert(Main.windowTitle, "IOException importing database - shouldn't happen");
					return;
				}
				if (nameLength <= 0)
				{
					if (--count > 0)
					{
						Alerts.displayAlert(Main.windowTitle, String.format("Imported %d items",count));
					}
					return;
				}
				
				String nameString = C_FilesLittleEndian.readString(inputf, nameLength);
				int type = C_FilesLittleEndian.readInt(inputf);
				int dim = C_FilesLittleEndian.readInt(inputf);
				int[] size = new int[dim];
				for (int i=0;i<dim;i++)
				{
					size[i] = C_FilesLittleEndian.readInt(inputf);
				}
				
				addNode(nameString, type, dim, size);
				// The node reads its data from the same stream, which must leave the position at
				// the next record's name length for the loop to stay aligned.
				manoaDB.get(nameString).readDataFromFile(inputf);
				
				count += 1;
			}
		}
		catch (FileNotFoundException ex)
		{
			throw ex;
		}
	}
	
	public void readNodeFromFile(String arrayName, String fileName) throws IOException
	{
		try (
            FileInputStream inputf = new FileInputStream(fileName);
			)
		{
			// A single-node file has the same header as a readDB record but no name length or
			// name; arrayName supplies the name instead.
			int type = C_FilesLittleEndian.readInt(inputf);
			int dim = C_FilesLittleEndian.readInt(inputf);
			int[] size = new int[dim];
			for (int i=0;i<dim;i++) size[i] = C_FilesLittleEndian.readInt(inputf);
			addNode(arrayName, type, dim, size);
			manoaDB.get(arrayName).readDataFromFile(inputf);
		}
		catch (FileNotFoundException ex)
		{
			Alerts.displayAlert(Main.windowTitle, "File not found");
		}
	}
	
	public void serializeToOutputStream(ObjectOutputStream os) throws IOException
	{
		os.writeObject(manoaDB);
	}
	
	public void deserializeFromInputStream(ObjectInputStream os) throws IOException, ClassNotFoundException
	{
		// The whole map is replaced by the object read from the stream, and any nodes held before
		// are dropped.
		manoaDB = (TreeMap) os.readObject();
	}
}
