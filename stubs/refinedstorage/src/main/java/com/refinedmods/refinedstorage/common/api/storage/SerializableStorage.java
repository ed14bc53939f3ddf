/** Stand-in for Refined Storage's SerializableStorage: a storage kept in the storage repository and saved. */
package com.refinedmods.refinedstorage.common.api.storage;

import com.refinedmods.refinedstorage.api.storage.Storage;

public interface SerializableStorage extends Storage {}
