/*
 * Asset kinds matched by their lowercase XML names. fromString compares without regard to case,
 * maps "web" to HTML, and throws IllegalArgumentException for any unknown value.
 */
package com.prirerex.Android.articlemodel.parser;

enum AssetType
{
    RASTER("raster"),
    PDF("pdf"),
    HTML("web");

    AssetType( String name )
    {
        _name = name;
    }

    @Override
    public String toString()
    {
        return _name;
    }

    static AssetType fromString( String name )
    {
        for( AssetType at : values() )
            if( name.equalsIgnoreCase( at.toString() ) )
                return at;

        throw new IllegalArgumentException( "Unknown asset type" );
    }

    private String _name;
}
