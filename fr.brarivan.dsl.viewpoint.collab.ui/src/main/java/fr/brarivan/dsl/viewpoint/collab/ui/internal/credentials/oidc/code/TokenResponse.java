/*
 * Wraps the HTTP status and raw body of a token endpoint reply and parses the body on demand as
 * JSON. A 2xx status yields TokenData and any other status yields TokenError, so at most one
 * accessor returns a value. Parse errors are logged and give an empty Optional.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.internal.credentials.oidc.code;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import fr.brarivan.dsl.viewpoint.collab.ui.api.CDOSiriusUIActivator;

import java.util.Optional;

import org.eclipse.core.runtime.IStatus;

public class TokenResponse {
    private final int status;

    private final String body;

    public TokenResponse(int status, String body) {
        this.status = status;
        this.body = body;
    }

    public final int getStatus() {
        return status;
    }

    public String getBody() {
        return body;
    }

    public boolean isSuccess() {
        // Integer division keeps the hundreds digit: 204 / 100 == 2 counts as success, 302 / 100
        // == 3 does not.
        return (status / 100 == 2);
    }

    public Optional<TokenData> getTokenData() {
        if (this.isSuccess()) {
            // The naming policy maps snake_case JSON keys onto camelCase fields, e.g. a key
            // expires_in to a field expiresIn.
            final Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
            try {
                // ofNullable covers Gson returning null for an empty body.
                return Optional.ofNullable(gson.fromJson(this.body, TokenData.class));
            } catch (JsonSyntaxException e) {
                CDOSiriusUIActivator.getDefault().log(IStatus.ERROR, "Could not read body message", e); //$NON-NLS-1$
            }
        }
        return Optional.empty();
    }

    public Optional<TokenError> getTokenError() {
        if (!this.isSuccess()) {
        	final Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
            try {
                return Optional.ofNullable(gson.fromJson(this.body, TokenError.class));
            } catch (JsonSyntaxException e) {
                CDOSiriusUIActivator.getDefault().log(IStatus.ERROR, "Could not read error message", e); //$NON-NLS-1$
            }
        }
        return Optional.empty();
    }
}
