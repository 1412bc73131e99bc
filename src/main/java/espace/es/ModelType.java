package espace.es;

import com.simsilica.es.EntityData;

/**
 *  The name of the model, and of its texture, that an entity is drawn with.
 *
 */
public class ModelType extends NamedType {

    public ModelType( int type ) {
        super(type);
    }

    public static ModelType create( String type, EntityData ed ) {
        // Adds the name to the string index when it is new, so equal names give equal ids.
        return new ModelType(ed.getStrings().getStringId(type, true));
    }
}
