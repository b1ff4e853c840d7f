// Replacement for the add-on library com.melverio.andplugin: a condition polled until it holds.
package com.melverio.andplugin.modifier;

public interface TriggerCondition {

	boolean satisfied();
}
