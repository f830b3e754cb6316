package com.velrorix.imservice.event;

/**
 * Login state changes, posted through EventBus.
 */
public enum LoginEvent {
    Login_Success, Login_Out, Login_Other_Kick
}
