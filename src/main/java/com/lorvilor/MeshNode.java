package com.lorvilor;

/**
 * One node line of a mesh file: the node number and its three coordinates.
 */
public class MeshNode
{
    private final int id;
    private final float x;
    private final float y;
    private final float z;

    public MeshNode(int id, float x, float y, float z)
    {
        this.id = id;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float getX()
    {
        return x;
    }

    public float getY()
    {
        return y;
    }

    public float getZ()
    {
        return z;
    }
}
