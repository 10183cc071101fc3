package com.talletra.rangers;

/**
 * Declares no fields or methods.
 */
public class PayUtil {
}
