/*
 * Supplies a value by kind: 0 returns x_2.a, 1 returns DiffDevOAuthFactory.getDiffDevOAuth(), and
 * any other kind builds a fresh z8.n_2 on each call.
 */
package app.lambdas;

import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;

import na.x_2;

public final class OAuthSupplier implements Ba.a_2 {
    public final int kind;
    public OAuthSupplier(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (this.kind){
            case 0:
                return x_2.a;
            case 1:
                return DiffDevOAuthFactory.getDiffDevOAuth();
            default:
                return new z8.n_2();
        }
    }
}
