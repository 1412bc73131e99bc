package espace;

import com.jme3.app.Application;
import com.jme3.material.Material;
import com.jme3.material.RenderState;
import com.jme3.math.Vector2f;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.scene.shape.Quad;
import com.jme3.texture.Texture;
import com.jme3.util.SafeArrayList;
import com.simsilica.es.Entity;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.es.EntitySet;
import com.simsilica.lemur.GuiGlobals;
import com.simsilica.lemur.event.BaseAppState;

import espace.es.BodyPosition;
import espace.es.ModelType;
import espace.es.Position;
import espace.trans.PositionTransition;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 *  Creates and positions models for entities.
 *
 */
public class ModelState extends BaseAppState {

    private EntityData ed;
    private EntitySet models;
    private EntitySet mobs;

    private Node root;
    /**
     * Templates are keyed by ModelType and are only cloned. modelCache holds the single spatial
     * per entity so it can be found and dropped later.
     */
    private Map<ModelType, Spatial> templates = new HashMap<ModelType, Spatial>();
    private Map<EntityId, Spatial> modelCache = new HashMap<EntityId, Spatial>();

    /**
     * SafeArrayList lets update iterate getArray() while mobs are added or removed.
     */
    private SafeArrayList<Mob> mobCache = new SafeArrayList<Mob>(Mob.class);
    private Map<EntityId, Mob> mobIndex = new HashMap<EntityId, Mob>();

    public Node getModel( EntityId id ) {
        // Spatials in the cache are clones of the Node built by createTemplate.
        return (Node)modelCache.get(id);
    }

    @Override
    protected void initialize(Application app) {
        // This needs GameSystemState to be attached already.
        ed = getState(GameSystemState.class).get(EntityData.class);
        root = new Node("gameField");

        ((Main)app).getGuiNode().attachChild(root);

        // Positions are in world units so scale the field up to screen pixels
        root.setLocalScale(10, 10, 1);
    }

    @Override
    protected void cleanup(Application app) {
    }

    @Override
    protected void enable() {
        // Watch the mob entities for individual moves
        mobs = ed.getEntities(BodyPosition.class, ModelType.class);
        // Mobs are added first. An entity that also has Position then reuses its cached spatial in
        // addModels instead of getting a second one, and updateModels leaves its placement to the
        // mob.
        mobs.applyChanges();
        addMobs(mobs);

        // Entities rendered at their current position
        models = ed.getEntities(Position.class, ModelType.class);
        models.applyChanges();
        addModels(models);
    }

    protected Spatial createTemplate( ModelType type ) {
        GuiGlobals globals = GuiGlobals.getInstance();

        String s = type.getType(ed);
        Texture tex = globals.loadTexture("Textures/" + s + ".png", false, false);
        // The scaling below makes the V coordinates run from 0 to -1. Repeat wrap on T maps those
        // back into the texture, flipping the image vertically.
        tex.setWrap(Texture.WrapAxis.T, Texture.WrapMode.Repeat);

        Material mat = globals.createMaterial(tex, false).getMaterial();
        mat.getAdditionalRenderState().setBlendMode(RenderState.BlendMode.Alpha);

        // The quad matches the texture's pixel size, and the 0.1 scale turns it into world units.
        // With root's scale of 10, a 99 pixel wide image is drawn 99 pixels wide.
        Quad quad = new Quad(tex.getImage().getWidth(), tex.getImage().getHeight());
        quad.scaleTextureCoordinates(new Vector2f(1, -1));
        Geometry geom = new Geometry(s, quad);
        geom.setMaterial(mat);
        geom.setLocalScale(0.1f, 0.1f, 1);

        Node result = new Node(s);
        result.attachChild(geom);

        return result;
    }

    /**
     *  Cached model templates for the various types of models, we
     *  will only ever "clone" these and never use them directly
     *  in the scene.
     */
    protected Spatial getTemplate( ModelType type, boolean create ) {
        Spatial result = templates.get(type);
        if( result == null && create ) {
            result = createTemplate(type);
            templates.put(type, result);
        }
        return result;
    }

    protected Spatial createModel( Entity e, ModelType type ) {
        Spatial result = modelCache.get(e.getId());
        // An entity already in the cache keeps its existing spatial.
        if( result != null )
            return result;

        result = getTemplate(type, true).clone();

        updateModel( e, result );

        // Add it to the cache so that we can drop it
        // later.
        modelCache.put(e.getId(), result);

        return result;
    }

    protected void updateModel( Entity e, Spatial model ) {
        Position pos = e.get(Position.class);
        // Mob sets hold no Position; the mob places its model on each update.
        if( pos == null )
            return;

        model.setLocalTranslation(pos.getLocation().toVector3f());
        model.setLocalRotation(pos.getFacing().toQuaternion());
    }

    protected void addModels( Set<Entity> set ) {
        for( Entity e : set ) {
            ModelType type = e.get(ModelType.class);
            Spatial s = createModel(e, type);
            root.attachChild(s);
        }
    }

    protected void updateModels( Set<Entity> set ) {
        for( Entity e : set ) {
            // This state won't change the location of mobs... leave that
            // to the mob updates
            if( mobIndex.containsKey(e.getId()) )
                continue;

            Spatial model = modelCache.get(e.getId());
            if( model != null ) {
                updateModel(e, model);
            }
        }
    }

    protected void removeModels( Set<Entity> set ) {
        for( Entity e : set ) {
            // A mob's spatial stays until the mob itself is removed
            if( mobIndex.containsKey(e.getId()) )
                continue;

            Spatial model = modelCache.remove(e.getId());
            if( model != null ) {
                model.removeFromParent();
            }
        }
    }

    /**
     *  Mobs can change position so they go into our mob cache
     *  and the updates are polled on every frame.  This is because
     *  the calculated position can change on every frame.
     */
    protected void addMobs( Set<Entity> set ) {
        for( Entity e : set ) {
            ModelType type = e.get(ModelType.class);
            Spatial s = createModel(e, type);
            root.attachChild(s);

            Mob mob = new Mob(e, s);
            mobIndex.put(e.getId(), mob);
            mobCache.add(mob);
        }
    }

    protected void updateMobs( Set<Entity> set ) {
    }

    protected void removeMobs( Set<Entity> set ) {
        for( Entity e : set ) {
            Mob mob = mobIndex.remove(e.getId());
            mobCache.remove(mob);

            Spatial model = modelCache.remove(e.getId());
            if( model != null ) {
                model.removeFromParent();
            }
        }
    }

    @Override
    public void update( float tpf ) {
        if( mobs.applyChanges() ) {
            removeMobs(mobs.getRemovedEntities());
            addMobs(mobs.getAddedEntities());
            updateMobs(mobs.getChangedEntities());
        }

        if( models.applyChanges() ) {
            removeModels(models.getRemovedEntities());
            addModels(models.getAddedEntities());
            updateModels(models.getChangedEntities());
        }

        // Render mobs 100 ms in the past
        long time = System.nanoTime() - 100000000;
        for( Mob mob : mobCache.getArray() ) {
            mob.update(time);
        }
    }

    @Override
    protected void disable() {
        models.release();
        mobs.release();

        root.detachAllChildren();
        modelCache.clear();
        mobCache.clear();
        mobIndex.clear();
    }

    private class Mob {
        Entity entity;
        Spatial model;
        BodyPosition pos;

        public Mob( Entity entity, Spatial model ) {
            this.entity = entity;
            this.model = model;
            // The BodyPosition is read once when the mob is created and reused on every update.
            this.pos = entity.get(BodyPosition.class);
        }

        public void update( long time ) {
            // The transition is looked up every frame because the delayed time moves on every
            // frame.
            PositionTransition trans = pos.getFrame(time);
            model.setLocalTranslation(trans.getPosition(time, true));
            model.setLocalRotation(trans.getRotation(time, true));
        }
    }
}
