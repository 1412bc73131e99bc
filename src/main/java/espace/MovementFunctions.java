/*
 * Defines the two Movement-group functions and binds keys to them: each function gets one pair of
 * keys mapped to the positive state and another pair mapped to the negative state. As a result, a
 * listener such as MovementState sees one signed value per function.
 */
package espace;

import com.jme3.input.KeyInput;
import com.simsilica.lemur.input.FunctionId;
import com.simsilica.lemur.input.InputMapper;
import com.simsilica.lemur.input.InputState;

/**
 *  The input functions that fly the ship and their default keys.
 *
 */
public class MovementFunctions {

    public static final String G_MOVEMENT = "Movement";

    /** Positive thrusts forward, negative backward. */
    public static final FunctionId F_THRUST = new FunctionId(G_MOVEMENT, "Thrust");
    /** Positive turns left, negative right. */
    public static final FunctionId F_TURN = new FunctionId(G_MOVEMENT, "Turn");

    /**
     * W and Up push thrust positive and S and Down negative, while A and Left turn positive and D
     * and Right negative.
     */
    public static void initializeDefaultMappings( InputMapper inputMapper ) {
        inputMapper.map(F_THRUST, KeyInput.KEY_W);
        inputMapper.map(F_THRUST, KeyInput.KEY_UP);
        // InputState.Negative makes S report -1 on the same thrust function that W drives to 1.
        inputMapper.map(F_THRUST, InputState.Negative, KeyInput.KEY_S);
        inputMapper.map(F_THRUST, InputState.Negative, KeyInput.KEY_DOWN);

        inputMapper.map(F_TURN, KeyInput.KEY_A);
        inputMapper.map(F_TURN, KeyInput.KEY_LEFT);
        inputMapper.map(F_TURN, InputState.Negative, KeyInput.KEY_D);
        inputMapper.map(F_TURN, InputState.Negative, KeyInput.KEY_RIGHT);
    }
}
