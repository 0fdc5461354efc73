/*
 * Symbol-table entry holding a name, type string, scope and slot offset; toString prints these
 * with each secondary in braces.
 */
package compiler;

public class Identifier {

	String type;
	String name;
	StackAndScope.Scope scope;
	int memOffset;
	Object[] secondaries = {};
	
	public Identifier(String name) {
		this.name = name;
	}
	
	@Override
	public String toString() {
		String tmp = name+"\t"+scope+"["+memOffset+"]:"+"\t"+type;
		for (Object secondary : secondaries) {
			tmp += " {"+secondary+"}";
		}
		return tmp;
	}
	
	
	
}
