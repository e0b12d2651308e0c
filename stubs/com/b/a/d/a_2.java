// Stand-in for the Koala ("Kika") SDK's ad request (com.b.a.d.a_2): a(placementId) starts a request
// builder, whose c(size) sets the image size asked for.
package com.b.a.d;

public class a_2 {

    public static a a(String placementId) {
        return new a(placementId);
    }

    public static class a {
        final String placementId;
        String imageSize;

        a(String placementId) {
            this.placementId = placementId;
        }

        public a c(String imageSize) {
            this.imageSize = imageSize;
            return this;
        }
    }
}
