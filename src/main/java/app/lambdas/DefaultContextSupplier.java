/*
 * Supplies a value chosen by kind: 0 returns the shared x_2.a, 1 builds a new Z8.e_2 on each call,
 * and any other kind throws IllegalStateException.
 */
package app.lambdas;

import na.x_2;

public final class DefaultContextSupplier implements Ba.a_2 {
    public final int kind;
    public DefaultContextSupplier(int kind){
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (this.kind){
            case 0:
                return x_2.a;
            case 1:
                return new Z8.e_2();
            default:
                throw new IllegalStateException("No default context");
        }
    }
}
