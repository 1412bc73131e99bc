package espace;

import com.jme3.app.Application;
import com.jme3.audio.AudioNode;
import com.jme3.audio.AudioSource;
import com.jme3.math.Transform;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.simsilica.es.Entity;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntitySet;
import com.simsilica.lemur.event.BaseAppState;

import espace.es.ShipInput;

/**
 *  Puts the jets on the model of each entity with a ShipInput and
 *  shows them, with the thrust sound looping, while it thrusts forward.
 *
 */
public class ShipAnimationState extends BaseAppState {

    private EntityData ed;
    private EntitySet ships;
    private ModelState models;

    private Node jets;
    private AudioNode thrustSound;

    /**
     *  Hands over the jets, placed against the hull that they hang on,
     *  and the sound to loop while thrusting.
     */
    public void setThrustEffects( Node jets, AudioNode thrustSound ) {
        this.jets = jets;
        this.thrustSound = thrustSound;
    }

    @Override
    protected void initialize( Application app ) {
        ed = getState(GameSystemState.class).get(EntityData.class);
        models = getState(ModelState.class);
    }

    @Override
    protected void cleanup( Application app ) {
    }

    @Override
    protected void enable() {
        // Taken on enable and released on disable, so a state enabled again sees the current ships
        // afresh.
        ships = ed.getEntities(ShipInput.class);
    }

    @Override
    public void update( float tpf ) {
        ships.applyChanges();
        for( Entity e : ships ) {
            Node model = models.getModel(e.getId());
            // A ship whose model is not built yet is skipped and tried again next frame.
            if( model == null ) {
                continue;
            }
            // Checking the parent attaches the jets once, and again if the ship's model is
            // replaced by a new node.
            if( jets.getParent() != model ) {
                attachJets(model);
            }
            // Only forward thrust shows the jets; a negative thrust hides them just as zero does.
            setThrusting(e.get(ShipInput.class).getThrust() > 0);
        }
    }

    @Override
    protected void disable() {
        ships.release();
        // Disabling in mid thrust leaves neither visible jets nor a looping sound behind.
        setThrusting(false);
    }

    /**
     *  Moves the jets from the hull they were placed against, the first
     *  child of their parent, to the same place on the model's hull.
     */
    protected void attachJets( Node model ) {
        // Needs the jets already under a parent whose first child is a hull, as setThrustEffects
        // hands them over.
        Spatial oldHull = jets.getParent().getChild(0);
        Spatial newHull = model.getChild(0);
        // Undoes the old hull's transform, then applies the new hull's, so the jets keep their
        // place relative to the hull.
        Transform toModel = oldHull.getLocalTransform().invert().combineWithParent(newHull.getLocalTransform());
        jets.setLocalTransform(jets.getLocalTransform().clone().combineWithParent(toModel));
        model.attachChild(jets);
    }

    protected void setThrusting( boolean thrusting ) {
        // Inherit leaves visibility to the parent; Always hides the jets without detaching them.
        jets.setCullHint(thrusting ? Spatial.CullHint.Inherit : Spatial.CullHint.Always);
        // Play and stop are called only on a change, so the loop is not restarted every frame.
        boolean playing = thrustSound.getStatus() == AudioSource.Status.Playing;
        if( thrusting && !playing ) {
            thrustSound.play();
        } else if( !thrusting && playing ) {
            thrustSound.stop();
        }
    }
}
