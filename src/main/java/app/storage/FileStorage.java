/*
 * Wraps a File as an ObjectResource, adding nothing beyond the parent constructor.
 */
package app.storage;

import java.io.File;

import app.resource.ObjectResource;

public class FileStorage extends ObjectResource {
    public FileStorage(File file) {
        super(file);
    }
}
