/*
 * Wraps a platform android.provider.FontRequest. FontFetcher reads the wrapped request directly.
 */
package o;

import java.util.List;

final class FontRequest {
    final android.provider.FontRequest request;

    FontRequest(String providerAuthority, String providerPackage, String query,
                List<List<byte[]>> certificates) {
        request = new android.provider.FontRequest(providerAuthority, providerPackage, query, certificates);
    }

    String getIdentifier() {
        // The identifier string comes straight from the platform request.
        return request.getIdentifier();
    }
}
