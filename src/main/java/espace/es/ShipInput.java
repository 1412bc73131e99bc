package espace.es;

import com.simsilica.es.EntityComponent;

/**
 *  The pilot's current input: thrust along the ship's facing and
 *  turn, positive to the left, each from -1 to 1.
 *
 */
public class ShipInput implements EntityComponent {

    /**
     * PhysicsSystem scales thrust by THRUST_ACCELERATION and turn by TURN_SPEED; values past ±1
     * are not clamped here.
     */
    private final double thrust;
    private final double turn;

    public ShipInput( double thrust, double turn ) {
        this.thrust = thrust;
        this.turn = turn;
    }

    public double getThrust() {
        return thrust;
    }

    public double getTurn() {
        return turn;
    }
}
