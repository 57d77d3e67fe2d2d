package com.teltavo;

/**
 * Marks a LASObject subclass whose objects the client does not save.
 */
interface IObjectReadOnly {
}
