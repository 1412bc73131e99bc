package espace.es;

import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityData;

/**
 *  A type name kept as its id in the EntityData's string index.
 *  Types of the same class and id are equal, so they can key maps.
 *
 */
public abstract class NamedType implements EntityComponent {

    private final int type;

    protected NamedType( int type ) {
        this.type = type;
    }

    public String getType( EntityData ed ) {
        return ed.getStrings().getString(type);
    }

    @Override
    public boolean equals( Object o ) {
        // The exact class check keeps a ModelType and a ShapeType with the same id unequal.
        return o != null && o.getClass() == getClass() && ((NamedType)o).type == type;
    }

    @Override
    public int hashCode() {
        // Equal ids give equal hashes, as equals requires.
        return type;
    }
}
