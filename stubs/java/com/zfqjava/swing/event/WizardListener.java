/*
 * Stand-in: a small working replacement for the zfqjava JWizard library, which is not available
 * here. Written from its callers (lordano.utils.Handler), with only what they use.
 */
package com.zfqjava.swing.event;

import java.util.EventListener;

/**
 * Listens to a JWizard. No caller here is told anything through it, so it has no methods.
 */
public interface WizardListener extends EventListener
{
}
