/** Stand-in for Refined Storage's FilterMode: whether the filtered resources are the allowed or the blocked ones. */
package com.refinedmods.refinedstorage.api.resource.filter;

public enum FilterMode { ALLOW, BLOCK }
