package com.lorvilor;

/**
 * One element line of a mesh file: the element number and four node numbers.
 */
public class MeshElement
{
    private final int node1;
    private final int node2;
    private final int node3;
    private final int node4;

    /**
     * The element number is not kept: nothing reads it.
     */
    public MeshElement(int id, int node1, int node2, int node3, int node4)
    {
        this.node1 = node1;
        this.node2 = node2;
        this.node3 = node3;
        this.node4 = node4;
    }

    public int getNode1()
    {
        return node1;
    }

    public int getNode2()
    {
        return node2;
    }

    public int getNode3()
    {
        return node3;
    }

    public int getNode4()
    {
        return node4;
    }

    /**
     * A triangle uses only its first three nodes: its fourth node number is 0 (no such node) or
     * repeats one of the first three (a collapsed quad has no area of its own).
     */
    public boolean isTriangle()
    {
        return node4 == 0 || node4 == node1 || node4 == node2 || node4 == node3;
    }
}
