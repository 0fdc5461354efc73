/*
 * Symbol table: identifiers are kept in a name-sorted map keyed by a dotted path built from the
 * innermost name on a stack of enclosing names. Each allocation takes the next slot from its
 * scope's own counter, so the counters also serve as scope sizes. Callers push and pop names
 * around nested declarations and use setScope to choose which counter plain allocIdentifier draws
 * from.
 */
package compiler;

import java.util.ArrayList;
import java.util.TreeMap;

public class StackAndScope {

    public enum Scope {
	BUILTIN,
	    GLOBAL,
	    LOCAL,
	    }

    static final int NUMSCOPES = Scope.values().length;

    /**
     * Next free slot per scope, indexed by Scope ordinal.
     */
    int[] free;
    Scope scope;

    public StackAndScope() {
	scope = Scope.BUILTIN;
	free = new int[NUMSCOPES];
	for (int i = 0; i < NUMSCOPES; i++) {
	    free[i] = 0;
	}
    }

    /**
     * env is indexed by scope ordinal; a null space prints the scope and slot instead of a value,
     * and an out-of-range offset prints only the name.
     */
    public void dumpValues(Object[][] env) {
	for (Identifier ident : idents.values()) {
            if (ident.scope == Scope.BUILTIN) {
                continue;
            }
	    System.out.print(ident.name + ":");
	    Object[] space = env[ident.scope.ordinal()];
	    if (space != null) {
		if (ident.memOffset < space.length) {
		    Object obj = space[ident.memOffset];
		    if (obj instanceof I) {
			System.out.print(I.prettyPrint((I)space[ident.memOffset]));
		    } else {
			System.out.print(space[ident.memOffset]);
		    }
		}
	    } else {
		System.out.print(ident.scope + "[" + ident.memOffset + ";");
	    }
	    System.out.println();
	}
    }

    public void setScope(Scope newScope) {
	scope = newScope;
    }

    ArrayList<String> scopes = new ArrayList<String>();

    public void push(String name) {
	scopes.add(0, name);
    }

    public void pop() {
	scopes.remove(0);
    }

    public String fullPathName(String name) {
	if (scopes.isEmpty()) {
	    return name;
	}
	return scopes.get(0) + "." + name;
    }

    public void dumpScope(String msg) {
	System.out.println("SCOPE" + msg);
	for (String s : scopes) {
	    System.out.println("\t" + s);
	}	    
    }

    /**
     * Tries each enclosing name innermost first, then falls back to the bare name: with scopes [f,
     * g], x checks f.x, then g.x, then x.
     */
    public Identifier resolveIdentifier(String name) {
	Identifier rval = idents.get(name);
	String pth = "";
	for (int i = 0; i < scopes.size(); i++) {
	    pth = scopes.get(i) + "." + name;
	    Identifier id = idents.get(pth);
	    if (id != null) {
		// the innermost declaration shadows the outer ones
		rval = id;
		break;
	    }
	}
	return rval;
    }

    public Identifier findIdentifier(String name) {
	return idents.get(fullPathName(name));
    }

    public Identifier allocIdentifier(String name) {
	name = fullPathName(name);
	return allocIdentifier(scope, name);
    }

    /**
     * Returns null if the name is already taken; otherwise takes the scope's free counter, so
     * GLOBAL at 3 gives offset 3 and leaves the counter at 4.
     */
    public Identifier allocIdentifier(Scope where, String name) {
	Identifier rval = null;
	if (idents.get(name) != null) {
	    return null;
	}
	rval = new Identifier(name);
	idents.put(name, rval);
	rval.scope = where;
	rval.memOffset = free[where.ordinal()]++;
	return rval;
    }

    public void dumpIdentifiers() {
	System.out.println("IDENTIFIERS:");
	for (Identifier id : idents.values()) {
	    System.out.println("\t" + id);
	}
    }

    TreeMap<String, Identifier> idents = new TreeMap<String, Identifier>();

    /**
     * Builtins take their slot from the op ordinal and use no free counter; put replaces any
     * earlier entry under the same lowercased name.
     */
    public void builtIn(CodeGenerator.Op op, String type) {
	String opName = op.toString();
	opName = opName.toLowerCase();
	Identifier id = new Identifier(opName);
	id.name = opName;
	id.type = type;
	id.scope = Scope.BUILTIN;
	id.memOffset = op.ordinal();
	idents.put(opName, id);
    }

    public void setScopeSize(Scope which, int size) {
	free[which.ordinal()] = size;
    }

    public int getScopeSize(Scope which) {
	return free[which.ordinal()];
    }
}
