/*
 * Activity base that overrides logRongIm and exitRongIm with empty bodies.
 */
package quasator.android.acts.Acts;

public class NoIMCheckAct extends CheckPermissionsActivity{
    @Override
    public void logRongIm() {
        
    }

    @Override
    public void exitRongIm() {

    }
}
