/** Stand-in for Refined Storage's Action: an operation only simulated or carried out. */
package com.refinedmods.refinedstorage.api.core;

public enum Action { SIMULATE, EXECUTE }
