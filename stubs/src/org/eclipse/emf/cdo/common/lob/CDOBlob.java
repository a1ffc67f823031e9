/* Stand-in for CDO's CDOBlob (CDO is not served by any registry). */
package org.eclipse.emf.cdo.common.lob;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** A binary large object, identified by the digest of its contents. */
public final class CDOBlob {

	private final byte[] id;

	private final byte[] contents;

	/** Reads the contents from the stream. */
	public CDOBlob(InputStream contents) throws IOException {
		this.contents = contents.readAllBytes();
		try {
			this.id = MessageDigest.getInstance("SHA-1").digest(this.contents); //$NON-NLS-1$
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
		File file = getStore().getBinaryFile(id);
		if (!file.exists()) {
			Files.write(file.toPath(), this.contents);
		}
	}

	/** Returns the identifier: the digest of the contents. */
	public byte[] getID() {
		return id.clone();
	}

	/** Returns the store that keeps the contents as a file. */
	public CDOLobStore getStore() {
		return CDOLobStore.INSTANCE;
	}

	/** Returns the contents. */
	public InputStream getContents() throws IOException {
		return new ByteArrayInputStream(contents);
	}
}
