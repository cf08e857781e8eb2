package com.lorvilor.complexnumbers;

import java.io.Serializable;

/**
 * A complex number of two floats, the element type of COMP8 database arrays.
 */
public class Complexf implements Serializable
{
    private float re;
    private float im;

    /**
     * Every slot holds a zero value, so readers can call set on each element.
     */
    public static Complexf[] createArray(int n)
    {
        Complexf[] array = new Complexf[n];
        for (int i = 0; i < n; i++)
            array[i] = new Complexf();
        return array;
    }

    public static Complexf[][] createArray(int n, int m)
    {
        Complexf[][] array = new Complexf[n][];
        for (int i = 0; i < n; i++)
            array[i] = createArray(m);
        return array;
    }

    public static Complexf[][][] createArray(int n, int m, int k)
    {
        Complexf[][][] array = new Complexf[n][][];
        for (int i = 0; i < n; i++)
            array[i] = createArray(m, k);
        return array;
    }

    public void set(float re, float im)
    {
        this.re = re;
        this.im = im;
    }

    public float getRe()
    {
        return re;
    }

    public float getIm()
    {
        return im;
    }

    /**
     * The value as (re,im).
     */
    @Override
    public String toString()
    {
        return "(" + re + "," + im + ")";
    }
}
