/*
 * Keeps the signed thrust and turn from the Movement functions for other code to poll. It listens
 * to the two functions from initialize until cleanup, while enable and disable switch the whole
 * Movement group on and off. So keys only change the values while the state is enabled. Each value
 * stays as last reported until the next change of its function.
 */
package espace;

import com.jme3.app.Application;
import com.simsilica.lemur.GuiGlobals;
import com.simsilica.lemur.event.BaseAppState;
import com.simsilica.lemur.input.FunctionId;
import com.simsilica.lemur.input.InputState;
import com.simsilica.lemur.input.StateFunctionListener;

/**
 *  Follows the MovementFunctions and keeps the thrust and turn that
 *  the keys held give, each -1, 0 or 1.
 *
 */
public class MovementState extends BaseAppState implements StateFunctionListener {

    private double thrust;
    private double turn;

    public double getThrust() {
        return thrust;
    }

    public double getTurn() {
        return turn;
    }

    @Override
    protected void initialize( Application app ) {
        // Listening to just these two functions keeps other input out of valueChanged.
        GuiGlobals.getInstance().getInputMapper().addStateListener(this,
                MovementFunctions.F_THRUST, MovementFunctions.F_TURN);
    }

    @Override
    protected void cleanup( Application app ) {
        GuiGlobals.getInstance().getInputMapper().removeStateListener(this,
                MovementFunctions.F_THRUST, MovementFunctions.F_TURN);
    }

    @Override
    protected void enable() {
        GuiGlobals.getInstance().getInputMapper().activateGroup(MovementFunctions.G_MOVEMENT);
    }

    @Override
    protected void disable() {
        GuiGlobals.getInstance().getInputMapper().deactivateGroup(MovementFunctions.G_MOVEMENT);
    }

    @Override
    public void valueChanged( FunctionId func, InputState value, double tpf ) {
        // Functions are matched by identity against the shared constants in MovementFunctions.
        if( func == MovementFunctions.F_THRUST ) {
            // asNumber gives 1 for Positive, -1 for Negative and 0 for Off, so letting go of the
            // key sets thrust back to 0.
            thrust = value.asNumber();
        } else if( func == MovementFunctions.F_TURN ) {
            turn = value.asNumber();
        }
    }
}
