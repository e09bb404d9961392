/*
 * Declares an empty class with no fields, methods or state.
 */
package br.usp.ime.pictware.business.album.bo;

public class Tag
{
}
