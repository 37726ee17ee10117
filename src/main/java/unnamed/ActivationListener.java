package unnamed;

/**
 * Told by MessageManager when the server rejects the activation code the user entered.
 */
public interface ActivationListener {

    /**
     * errorCode is passed on as the server gave it for the rejected code.
     */
    void showCodeError(int errorCode);
}
