package br.usp.ime.mac499.xba.main;

public class Main
{

    /**
     * Empty body, so launching this class does nothing.
     */
    public static void main(String[] args)
    {
    }

}
