package com.lorvilor.complexnumbers;

import java.io.Serializable;

/**
 * A complex number of two doubles, the element type of COMP16 database arrays.
 */
public class Complex implements Serializable
{
    private double re;
    private double im;

    /**
     * Every slot holds a zero value, so readers can call set on each element.
     */
    public static Complex[] createArray(int n)
    {
        Complex[] array = new Complex[n];
        for (int i = 0; i < n; i++)
            array[i] = new Complex();
        return array;
    }

    public static Complex[][] createArray(int n, int m)
    {
        Complex[][] array = new Complex[n][];
        for (int i = 0; i < n; i++)
            array[i] = createArray(m);
        return array;
    }

    public static Complex[][][] createArray(int n, int m, int k)
    {
        Complex[][][] array = new Complex[n][][];
        for (int i = 0; i < n; i++)
            array[i] = createArray(m, k);
        return array;
    }

    public void set(double re, double im)
    {
        this.re = re;
        this.im = im;
    }

    public double getRe()
    {
        return re;
    }

    public double getIm()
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
