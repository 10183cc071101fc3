package com.norvomex.auth;

/**
 * Receiver of sign-in results; IvyAuthFacade holds one but this channel reports none.
 */
public interface IvyAuthListener {
}
