package espace.es;

import com.simsilica.es.EntityData;

/**
 *  The name of the shape that an entity's body has.
 *
 */
public class ShapeType extends NamedType {

    public ShapeType( int type ) {
        super(type);
    }

    public static ShapeType create( String type, EntityData ed ) {
        // Adds the name to the string index when it is new.
        return new ShapeType(ed.getStrings().getStringId(type, true));
    }
}
