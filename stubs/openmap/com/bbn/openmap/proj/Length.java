// Stand-in for OpenMap's Length (OpenMap is served by no registry here): only its name is used.
package com.bbn.openmap.proj;

public class Length {

    public static final Length METER = new Length("meter");

    private final String name;

    private Length(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
