package com.veltera;

class AMClassLoader extends ClassLoader {
    public AMClassLoader(ClassLoader _parent) {
        super( _parent );
    }

    @Override
    public Class<?> loadClass(String className) throws ClassNotFoundException {
        // first, try the alternate class loader if one is set
        Class<?> loadedClass = null;
        // The alternate loader is tried first, so a class it provides shadows a parent class of
        // the same name. Its ClassNotFoundException falls through to the parent.
        if ( a.a().b() != null ) {
            try {
                loadedClass = a.a().b().loadClass( className );
            } catch ( ClassNotFoundException e ) {
                // ignore
            }
            if ( null != loadedClass ) {
                return loadedClass;
            }
        }

        // if not found, fall back to the parent class loader
        return super.loadClass( className );
    }
}
