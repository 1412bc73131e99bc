/*
 * Boots the game with its app states. simpleInitApp then builds the ship and twin jet sprites,
 * five additive star layers and an empty trail mesh, and fills the entity data with 25 meteors,
 * each paired with a separate Impulse entity, plus the player ship entity. Each frame simpleUpdate
 * writes a ShipInput from MovementState's thrust and turn onto the ship entity, and samples where
 * ModelState draws the ship into a 500-slot ring of trail points. refreshTrailMesh turns that ring
 * into a strip of quads whose alpha fades with a point's age and its thrust; refreshTrailMeshLines
 * draws the same ring as line segments.
 */
package espace;

import com.jme3.app.BasicProfilerState;
import com.jme3.app.DebugKeysAppState;
import com.jme3.app.SimpleApplication;
import com.jme3.app.StatsAppState;
import com.jme3.app.state.ScreenshotAppState;
import com.jme3.audio.AudioNode;
import com.jme3.material.Material;
import com.jme3.material.RenderState;
import com.jme3.math.ColorRGBA;
import com.jme3.math.FastMath;
import com.jme3.math.Vector3f;
import com.jme3.scene.Geometry;
import com.jme3.scene.Mesh;
import com.jme3.scene.Node;
import com.jme3.scene.VertexBuffer;
import com.jme3.scene.shape.Quad;
import com.jme3.texture.Texture;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.lemur.GuiGlobals;
import com.simsilica.lemur.OptionPanelState;

import espace.es.Impulse;
import espace.es.MassProperties;
import espace.es.ModelType;
import espace.es.Position;
import espace.es.ShapeType;
import espace.es.ShipInput;
import espace.es.SphereShape;
import espace.mathd.Vec3d;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The main entry point for the espace game.
 *
 */
public class Main extends SimpleApplication {

    private Node ship;
    private Node jets;
    private MovementState move;
    private Node[] starLayers;

    private AudioNode thrustSound;

    private int trailSize = 500;
    /**
     * trail, trailTime and trailScale are parallel rings indexed alike; a null in trail marks a
     * slot not filled yet, and filled slots are only ever overwritten.
     */
    private Vector3f[] trail = new Vector3f[trailSize];
    private float[] trailTime = new float[trailSize];
    private float[] trailScale = new float[trailSize];
    /**
     * Slot written on the current frame; once the ring has wrapped, the slot after it holds the
     * oldest point.
     */
    private int trailIndex = 0;
    private float trailThreshold = 8; // distance between verts
    /**
     * Evaluated once from the field above, giving 64, so it relies on trailThreshold being
     * declared first and is not recomputed if trailThreshold changes.
     */
    private float trailThresholdSq = trailThreshold * trailThreshold;

    private Mesh trailMesh;
    private Geometry trailGeom;

    private EntityData ed;
    private EntityId shipEntity;

    public static void main(String... args) {
        Main main = new Main();
        main.start();
    }

    public Main() {
        // The states are handed to the constructor so stateManager already holds them when
        // simpleInitApp looks up ShipAnimationState, MovementState and GameSystemState.
        super( new StatsAppState(),
               new DebugKeysAppState(),
               new BasicProfilerState(false),
               new OptionPanelState("glass"),
               new GameSystemState(),
               new ModelState(),
               new ShipAnimationState(),
               new MovementState(),
               new ScreenshotAppState("", System.currentTimeMillis()) );
    }

    @Override
    public void simpleInitApp() {
        GuiGlobals.initialize(this);
        MovementFunctions.initializeDefaultMappings(GuiGlobals.getInstance().getInputMapper());

        thrustSound = new AudioNode(assetManager, "Sounds/thrust2.ogg", true, true);
        thrustSound.setPositional(false);
        thrustSound.setLooping(true);
        thrustSound.setReverbEnabled(false);

        Quad hull = new Quad(99, 75);
        Geometry geom = new Geometry("hull", hull);

        Texture tex = GuiGlobals.getInstance().loadTexture("Textures/playerShip1_blue.png", false, false);
        Material mat = GuiGlobals.getInstance().createMaterial(tex, false).getMaterial();
        mat.getAdditionalRenderState().setBlendMode(RenderState.BlendMode.Alpha);
        geom.setMaterial(mat);
        // center() puts the middle of the 99 by 75 hull at the node origin before it is raised 10
        // units.
        geom.center();
        geom.move(0, 10, 0);

        ship = new Node("ship");
        ship.attachChild(geom);

        ship.setLocalTranslation(500, 300, 0);

        Quad marker = new Quad(10, 10);
        geom = new Geometry("marker", marker);
        geom.center();
        geom.move(0, 0, 1);
        geom.setMaterial( GuiGlobals.getInstance().createMaterial( ColorRGBA.Red, false ).getMaterial() );

        jets = new Node("jets");
        // The jets sit 15 units below the ship origin and one unit back in z, so the flames draw
        // behind the hull.
        jets.move(0, -15, -1);
        ship.attachChild(jets);

        Quad jet = new Quad(14, 31);
        geom = new Geometry("jet", jet);
        tex = GuiGlobals.getInstance().loadTexture("Textures/fire07.png", false, false);
        mat = GuiGlobals.getInstance().createMaterial(tex, false).getMaterial();
        mat.getAdditionalRenderState().setBlendMode(RenderState.BlendMode.AlphaAdditive);
        geom.setMaterial(mat);
        // Turning the 14 by 31 quad half a turn about z makes it span x from -14 to 0 and y from
        // -31 to 0, flame pointing down; the move of 7 centers it on x = 0 and the next move
        // offsets it to x = -25.
        geom.rotate(0, 0, FastMath.PI);
        geom.move(7, 0, 0);
        geom.move(-25, -2, 0);
        jets.attachChild(geom);

        jet = new Quad(14, 31);
        geom = new Geometry("jet", jet);
        tex = GuiGlobals.getInstance().loadTexture("Textures/fire07.png", false, false);
        mat = GuiGlobals.getInstance().createMaterial(tex, false).getMaterial();
        mat.getAdditionalRenderState().setBlendMode(RenderState.BlendMode.AlphaAdditive);
        geom.setMaterial(mat);
        geom.rotate(0, 0, FastMath.PI);
        geom.move(7, 0, 0);
        // Same flame placed at x = 25, both with their top edge 2 units below the jets node.
        geom.move(25, -2, 0);
        jets.attachChild(geom);
        stateManager.getState(ShipAnimationState.class).setThrustEffects(jets, thrustSound);

        move = stateManager.getState(MovementState.class);

        String[] starMaps = new String[] { "Textures/Skies0258_1_M.jpg",
                                           "Textures/Skies0258_2_M.jpg",
                                           "Textures/Skies0258_3_M.jpg",
                                           "Textures/Skies0258_4_M.jpg",
                                           "Textures/Skies0258_5_M.jpg" };

        // One quad mesh is shared by all five layer geometries; each gets its own texture and
        // material.
        Quad layer = new Quad(1600, 1200);
        starLayers = new Node[starMaps.length];
        for( int i = 0; i < starLayers.length; i++ ) {
            tex = GuiGlobals.getInstance().loadTexture(starMaps[i], false, false);
            mat = GuiGlobals.getInstance().createMaterial(tex, false).getMaterial();
            mat.getAdditionalRenderState().setBlendMode(RenderState.BlendMode.Additive);

            geom = new Geometry("layer[" + i + "]", layer);
            geom.setMaterial(mat);

            Node n = new Node("layer[" + i + "]");
            n.attachChild(geom);
            // Each layer sits one unit further back, from z -100 to -104, behind the trail at -10.
            n.setLocalTranslation(0, 0, -100-i);
            guiNode.attachChild(n);

            starLayers[i] = n;
        }

        // Setup the trail geometry
        trailMesh = new Mesh();
        // Starts with an empty position buffer so the geometry can be attached before any trail
        // point exists; refreshTrailMesh replaces the buffers.
        trailMesh.setBuffer(VertexBuffer.Type.Position, 3, new float[0]);
        // geom is reassigned here, so the material and move below apply to the trail geometry, not
        // to the last star layer.
        trailGeom = geom = new Geometry("trail", trailMesh);

        // The vertex colors written by refreshTrailMesh are white with a varying alpha, so this
        // material color gives the trail its tint.
        mat = GuiGlobals.getInstance().createMaterial(new ColorRGBA(0.1f, 0.3f, 0.5f, 0.75f), false).getMaterial();
        mat.setBoolean("VertexColor", true);
        mat.getAdditionalRenderState().setBlendMode(RenderState.BlendMode.Alpha);

        geom.setMaterial(mat);

        geom.move(0, 0, -10);
        guiNode.attachChild(trailGeom);

        ed = stateManager.getState(GameSystemState.class).get(EntityData.class);

        // World units are a tenth of a screen pixel; ModelState scales its root by 10 to draw them
        // back at pixel size.
        double worldScale = 0.1;
        double margin = 80;
        double width = 1280;
        double height = 720;

        // Fixed seed so the meteor field is the same on every run
        Random rand = new Random(1);
        for( int i = 0; i < 25; i++ ) {
            // Before scaling, x falls in [80, 1200) and y in [80, 640), keeping meteors 80 pixels
            // inside a 1280 by 720 field; after scaling x is in [8, 120) world units.
            double x = rand.nextDouble() * (width - margin * 2) + margin;
            double y = rand.nextDouble() * (height - margin * 2) + margin;
            x *= worldScale;
            y *= worldScale;

            EntityId e = ed.createEntity();
            ed.setComponent(e, new Position(x, y));
            ed.setComponent(e, new SphereShape(20, new Vec3d()));

            // Mass ranges over [500, 2500).
            double m = rand.nextDouble() * 2000 + 500;
            ed.setComponent(e, new MassProperties(m));

            // index is 1 to 4; the first 10 meteors are big, then 5 each of medium, small and
            // tiny, with the index remapped per size.
            int index = rand.nextInt(4) + 1;
            double impulseScale = 1;
            String type;
            if( i < 10 ) {
                type = "meteorBrown_big" + index;
            } else if( i < 15 ) {
                // Maps 1 to 4 onto 1 or 3: index 4 gives (4 - 1) % 2 = 1, then 1 * 2 + 1 = 3, so
                // meteorBrown_med3.
                index = (index - 1) % 2;
                index = index * 2 + 1;
                type = "meteorBrown_med" + index;
                impulseScale = 0.4;
            } else if( i < 20 ) {
                // Maps 1 to 4 onto 1 or 2: index 3 gives 1 + 2 % 2 = 1 and index 4 gives 2.
                index = 1 + (index - 1) % 2;
                type = "meteorBrown_small" + index;
                impulseScale = 0.2;
            } else {
                index = 1 + (index - 1) % 2;
                type = "meteorBrown_tiny" + index;
                impulseScale = 0.01;
            }
            System.out.println("Meteor type:" + type);
            ed.setComponent(e, ModelType.create(type, ed));
            ed.setComponent(e, ShapeType.create(type, ed));

            EntityId force = ed.createEntity();
            x = rand.nextDouble() * 2 - 1;
            y = rand.nextDouble() * 2 - 1;
            // A zero vector has no direction to normalize, so that case is forced to +x.
            if( x == 0 && y == 0 ) {
                // Just to make sure we get a dir
                x = 1;
            }
            Vec3d dir = new Vec3d(x, y, 0).normalizeLocal();
            System.out.println("Dir before:" + dir);
            // Impulse strength is 60000 * 0.1 * impulseScale: 6000 for big meteors, 2400 medium,
            // 1200 small and 60 tiny.
            dir.multLocal(60000 * worldScale * impulseScale);
            System.out.println("Dir after:" + dir);

            // Angular part of the impulse, in [-PI/2, PI/2).
            double a = rand.nextDouble() * Math.PI - Math.PI / 2;
            ed.setComponent(force, new Impulse(e, dir, a));
        }

        EntityId e = ed.createEntity();
        // The ship starts at (68, 36) world units, which ModelState draws at pixel (680, 360).
        ed.setComponent(e, new Position(680 * worldScale, 360 * worldScale));
        ed.setComponent(e, new MassProperties(1));
        String type = "playerShip1_blue";
        ed.setComponent(e, ModelType.create(type, ed));
        ed.setComponent(e, ShapeType.create(type, ed));
        shipEntity = e;
    }

    /**
     * One cross-section of the trail strip: its center, a unit side vector (zero at a start or tip
     * point, so the strip narrows to that point), the sample time and the thrust scale.
     */
    private class Joint {
        Vector3f loc;
        Vector3f left;
        float time;
        float scale;

        public Joint( Vector3f loc, Vector3f left, float time, float scale ) {
            this.loc = loc;
            this.left = left;
            this.time = time;
            this.scale = scale;
        }
    }

    private Vector3f accel = new Vector3f();
    private Vector3f velocity = new Vector3f();
    private float engineThrust = 0;
    private float engineCycle = 0;
    private float engineDir = 0;

    /**
     * Seconds accumulated from each update's tpf; trailTime stamps and colorScale both measure
     * against it.
     */
    private float time = 0;
    private float countTime = 0;
    private int counter = 0;

    @Override
    public void simpleUpdate(float tpf) {
        this.time += tpf;

        // A new ShipInput replaces the previous one every frame, even when thrust and turn have
        // not changed.
        ed.setComponent(shipEntity, new ShipInput(move.getThrust(), move.getTurn()));

        // The current slot follows the ship as drawn until it lies far enough from the slot
        // before, then the trail moves on to the next slot. The mesh is refreshed first, while
        // the current slot still holds the newest point.
        Node model = stateManager.getState(ModelState.class).getModel(shipEntity);
        // No model exists until ModelState has created one for the ship entity, so trail sampling
        // waits for it.
        if( model != null ) {
            // Cloned so the stored point stays fixed while the model keeps moving.
            Vector3f loc = model.getWorldTranslation().clone();
            trail[trailIndex] = loc;
            trailTime[trailIndex] = time;
            // The thrust at this point later scales the trail alpha here.
            trailScale[trailIndex] = (float)move.getThrust();
            refreshTrailMesh();

            // Previous slot with wrap-around: for trailIndex 0 this is (0 + 499) % 500 = 499.
            Vector3f last = trail[(trailIndex + trailSize - 1) % trailSize];
            // The slot advances only after the ship is more than 8 units from the previous point
            // (squared distance above 64), or at once if that slot is empty; moving 5 units gives
            // 25, so the current slot is just overwritten next frame.
            if( last == null || last.distanceSquared(loc) > trailThresholdSq ) {
                trailIndex = (trailIndex + 1) % trailSize;
            }
        }
    }

    /**
     * Alpha factor falls linearly with age: 1 for a point stamped now, 0 at maxTrailTime; with the
     * 40 seconds used by refreshTrailMesh, a point 10 seconds old gives 1 - 10 / 40 = 0.75, and
     * older points go below zero.
     */
    private float colorScale( float t, float maxTrailTime ) {
        return 1 - (time - t) / maxTrailTime;
    }

    /**
     * Rebuilds the trail from the ring, oldest point first: it walks consecutive slot pairs, turns
     * each filled point into a Joint with a side vector, then emits one quad between each pair of
     * neighbouring joints.
     */
    protected void refreshTrailMesh() {
        List<Joint> joints = new ArrayList<Joint>();
        Vector3f tip = null;

        // Starts at the slot after the current one, the oldest position in the ring.
        int index = trailIndex + 1;
        if( index >= trailSize ) {
            index = 0;
        }

        float oldestTime = -1;
        // The 498 steps move index from trailIndex + 2 round to trailIndex - 1; the current slot
        // never becomes a joint itself and only serves below as the next point for the newest
        // joint.
        for( int i = 2; i < trailSize; i++ ) {
            int lastIndex = index;
            index++;
            if( index >= trailSize ) {
                // Wrap around
                index = 0;
            }

            if( trail[index] == null )
                continue;

            // Its side vector is zero, so the first quad narrows to a point here.
            if( trail[lastIndex] == null ){
                // Previous slot is empty so this point starts the trail
                Joint joint = new Joint(trail[index].clone(), new Vector3f(), trailTime[index], trailScale[index]);
                joints.add(joint);
                continue;
            }

            Vector3f last = trail[lastIndex];
            float lastTime = trailTime[lastIndex];
            Vector3f vert = trail[index];
            if( oldestTime < 0 || oldestTime > lastTime )
                oldestTime = lastTime;

            // See if we need a tip still
            int nextIndex = index + 1;
            if( nextIndex >= trailSize )
                nextIndex = 0;
            Vector3f next;
            // When the following slot is empty, tip is recorded so a zero-width joint is appended
            // after this point's joint.
            if( trail[nextIndex] == null ) {
                // No "next" point yet so extend one unit along the current direction
                next = vert.add(vert.subtract(last).normalizeLocal());
                tip = next;
            } else {
                next = trail[nextIndex];
            }

            // a points back to the previous point and b ahead to the next, both unit length.
            Vector3f a = last.subtract(vert).normalizeLocal();
            Vector3f b = next.subtract(vert).normalizeLocal();

            // The average of a and b bisects the angle at vert, pointing to one side of the strip;
            // on a nearly straight path they almost cancel (squared length under 0.01), so the
            // side is taken perpendicular to b instead: b = (1, 0) gives left = (0, 1).
            Vector3f left = a.add(b).multLocal(0.5f);
            if( left.lengthSquared() < 0.01f ) {
                left.x = -b.y;
                left.y  = b.x;
            } else {
                // Flip as needed so that left stays on the same side
                // relative to the direction of travel
                left.normalizeLocal();
                // left.cross(b).z is left.x * b.y - left.y * b.x; for left = (0, 1) and b = (1, 0)
                // it is -1, so flipping on a positive value keeps the same side as the
                // perpendicular case.
                if( left.cross(b).z > 0 )
                    left.multLocal(-1);
            }

            // Record the joint
            Joint joint = new Joint(vert.clone(), left, trailTime[index], trailScale[index]);
            joints.add(joint);

            if( tip != null ) {
                joint = new Joint(tip, new Vector3f(), trailTime[index], trailScale[index]);
                joints.add(joint);
            }
        }

        // One quad between each pair of joints
        int quadCount = joints.size() - 1;
        // Fewer than two joints give no quad, so the buffers are emptied and the bounds updated to
        // match.
        if( quadCount <= 0 ) {
            // Nothing to draw so clear the buffers and refresh the mesh
            trailMesh.setBuffer(VertexBuffer.Type.Position, 3, new float[0]);
            trailMesh.setBuffer(VertexBuffer.Type.Color, 4, new float[0]);

            trailMesh.updateBound();
            trailGeom.updateModelBound();
            return;
        }

        // Each quad has 4 vertices of 3 floats, 4 RGBA colors and 2 triangles of 3 indices; 10
        // quads need 120, 160 and 60 entries.
        float[] verts = new float[quadCount * 4 * 3];
        float[] colors = new float[quadCount * 4 * 4];
        int[] indexes = new int[quadCount * 2 * 3];
        int vertIndex = 0;
        int colorIndex = 0;
        int indexIndex = 0;
        int vBase = 0;

        // Alpha fades with the age of each point, the maximum age being
        // derived from an assumed maximum speed.
        float maxSpeed = 100;
        // At 100 units per second and a point every 8 units, 12.5 points are stored per second, so
        // the 500 slots cover 500 / 12.5 = 40 seconds, the age at which alpha reaches zero.
        float emitsPerSec = maxSpeed / trailThreshold;
        float maxTrailTime = trailSize / emitsPerSec;

        float width = 15; // offset on each side of the joint
        for( int i = 1; i < joints.size(); i++ ) {
            Joint last = joints.get(i-1);
            Joint joint = joints.get(i);

            // v1 and v2 lie 15 units either side of the older joint, v3 and v4 on the opposite and
            // same sides of the newer one, so the four go round the quad in order; a zero side
            // vector collapses a pair onto its joint.
            Vector3f v1 = last.loc.add(last.left.mult(width));
            Vector3f v2 = last.loc.add(last.left.mult(-width));
            Vector3f v3 = joint.loc.add(joint.left.mult(-width));
            Vector3f v4 = joint.loc.add(joint.left.mult(width));

            float cCurrent = joint.time;
            float cLast = last.time;

            // Low thrust never cuts alpha below half of its age fade: at thrust 0 a fresh point
            // gets 1 * 0.5 = 0.5, at thrust 0.8 it gets 0.8.
            float minScale = 0.5f;

            verts[vertIndex++] = v1.x;
            verts[vertIndex++] = v1.y;
            verts[vertIndex++] = v1.z;
            colors[colorIndex++] = 1;
            colors[colorIndex++] = 1;
            colors[colorIndex++] = 1;
            // The older edge's two vertices take the older joint's alpha and the newer edge's take
            // the newer joint's, so alpha blends along each quad.
            colors[colorIndex++] = colorScale(cLast, maxTrailTime) * Math.max(minScale, last.scale);

            verts[vertIndex++] = v2.x;
            verts[vertIndex++] = v2.y;
            verts[vertIndex++] = v2.z;
            colors[colorIndex++] = 1;
            colors[colorIndex++] = 1;
            colors[colorIndex++] = 1;
            colors[colorIndex++] = colorScale(cLast, maxTrailTime) * Math.max(minScale, last.scale);

            verts[vertIndex++] = v3.x;
            verts[vertIndex++] = v3.y;
            verts[vertIndex++] = v3.z;
            colors[colorIndex++] = 1;
            colors[colorIndex++] = 1;
            colors[colorIndex++] = 1;
            colors[colorIndex++] = colorScale(cCurrent, maxTrailTime) * Math.max(minScale, joint.scale);

            verts[vertIndex++] = v4.x;
            verts[vertIndex++] = v4.y;
            verts[vertIndex++] = v4.z;
            colors[colorIndex++] = 1;
            colors[colorIndex++] = 1;
            colors[colorIndex++] = 1;
            colors[colorIndex++] = colorScale(cCurrent, maxTrailTime) * Math.max(minScale, joint.scale);

            // Triangles (0,1,2) and (0,2,3) split the quad along the v1 to v3 diagonal.
            indexes[indexIndex++] = vBase+0; // first triangle
            indexes[indexIndex++] = vBase+1;
            indexes[indexIndex++] = vBase+2;
            indexes[indexIndex++] = vBase+0; // second triangle
            indexes[indexIndex++] = vBase+2;
            indexes[indexIndex++] = vBase+3;
            vBase += 4;
        }
        trailMesh.setBuffer(VertexBuffer.Type.Position, 3, verts);
        trailMesh.setBuffer(VertexBuffer.Type.Color, 4, colors);
        trailMesh.setBuffer(VertexBuffer.Type.Index, 3, indexes);

        trailMesh.updateBound();
        trailGeom.updateModelBound();
    }

    /**
     * Alternative trail builder that writes each pair of filled neighbouring slots as a separate
     * line segment, with alpha from age only, and switches the mesh to line mode.
     */
    protected void refreshTrailMeshLines() {
        // Integer division makes this 500 / 60 = 8 before the float conversion, so alpha reaches
        // zero at 8 seconds rather than about 8.33.
        float maxTrailTime = trailSize/60;
        // Sized for every slot pair; entries past the last written segment stay zero, alpha
        // included.
        float[] verts = new float[trailSize * 3 * 2];
        float[] colors = new float[trailSize * 4 * 2];
        int vertPos = 0;
        int colorPos = 0;

        int index = trailIndex + 1;
        if( index >= trailSize ) {
            index = 0;
        }
        // The 499 steps take index from trailIndex + 2 round to trailIndex, so unlike
        // refreshTrailMesh the current slot is drawn too.
        for( int i = 1; i < trailSize; i++ ) {
            int lastGoodIndex = index;
            index++;
            if( index >= trailSize ) {
                // Wrap around
                index = 0;
            }

            // A segment is written only when both ends are filled, so the unfilled part of the
            // ring draws nothing.
            if( trail[index] != null && trail[lastGoodIndex] != null ) {
                verts[vertPos++] = trail[lastGoodIndex].x;
                verts[vertPos++] = trail[lastGoodIndex].y;
                verts[vertPos++] = trail[lastGoodIndex].z;
                float cLast = 1 - (time - trailTime[lastGoodIndex]) / maxTrailTime;
                colors[colorPos++] = 1;
                colors[colorPos++] = 1;
                colors[colorPos++] = 1;
                colors[colorPos++] = cLast;

                verts[vertPos++] = trail[index].x;
                verts[vertPos++] = trail[index].y;
                verts[vertPos++] = trail[index].z;
                float c = 1 - (time - trailTime[index]) / maxTrailTime;
                colors[colorPos++] = 1;
                colors[colorPos++] = 1;
                colors[colorPos++] = 1;
                colors[colorPos++] = c;
            }
        }
        trailMesh.setMode(Mesh.Mode.Lines);
        trailMesh.setBuffer(VertexBuffer.Type.Position, 3, verts);
        trailMesh.setBuffer(VertexBuffer.Type.Color, 4, colors);
        trailMesh.updateBound();
        trailGeom.updateModelBound();
    }

}
