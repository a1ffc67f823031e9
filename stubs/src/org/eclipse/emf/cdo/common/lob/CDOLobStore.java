/* Stand-in for CDO's CDOLobStore (CDO is not served by any registry). */
package org.eclipse.emf.cdo.common.lob;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

/** The local folder where large objects are kept as files, one per ID. */
public final class CDOLobStore {

	/** The store of this client. */
	public static final CDOLobStore INSTANCE = new CDOLobStore();

	private File folder;

	private CDOLobStore() {
	}

	/** Returns the file that holds the binary large object of the given ID. */
	public synchronized File getBinaryFile(byte[] id) {
		if (folder == null) {
			try {
				folder = Files.createTempDirectory("cdo_lobs").toFile(); //$NON-NLS-1$
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return new File(folder, java.util.HexFormat.of().formatHex(id) + ".blob"); //$NON-NLS-1$
	}
}
