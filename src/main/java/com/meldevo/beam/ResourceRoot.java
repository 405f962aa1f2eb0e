/*
 * An empty final class with only a public no-argument constructor.
 */
package com.meldevo.beam;

public final class ResourceRoot
{

    public ResourceRoot()
    {
    }
}
