package espace.sim;

/**
 *  A part of the game's simulation, run by the GameSystemManager.
 *
 */
public interface GameSystem {

    /**
     * Called on every system before any start; fetch shared objects here.
     */
    public void initialize( GameSystemManager systems );

    public void start();

    /**
     *  Called every frame with the frame's System.nanoTime().
     */
    public void update( long time );

    public void stop();

    public void terminate();
}
