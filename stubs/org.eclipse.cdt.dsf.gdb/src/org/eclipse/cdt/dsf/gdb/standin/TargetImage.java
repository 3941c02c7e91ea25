/*
 * Stand-in for the debugged target's memory and the program's symbols, as GDB sees them. Its caller
 * fills it, or it is loaded from a text file of one call a line (load): C types (scalars, typedefs,
 * structs laid out with natural alignment on a 32-bit target), variables and objects placed in one RAM
 * block, and their values. GDB's part is the evaluation of C
 * expressions over it (variables, &, *, casts, ., ->, [], sizeof): a pointer reads as 0x..., an
 * integer in decimal. Reads outside the RAM block fail as on the device.
 */
package org.eclipse.cdt.dsf.gdb.standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TargetImage {
	private static final long RAM = 0x20000000L;
	private static final int POINTER_SIZE = 4;
	private static final Pattern DECLARATION = Pattern.compile("(.*?)\\s*(\\w+)\\s*(?:\\[(\\d+)\\])?"); //$NON-NLS-1$
	private static final Pattern BOOLEAN = Pattern.compile("true|false"); //$NON-NLS-1$
	private static final Pattern CALL = Pattern.compile("(\\w+)\\s+(.*)"); //$NON-NLS-1$
	private static final Pattern TYPE = Pattern.compile("(.+?)\\s+(\\d+)"); //$NON-NLS-1$
	private static final Pattern TYPEDEF = Pattern.compile("(.+?)\\s*\\b(\\w+)"); //$NON-NLS-1$
	private static final Pattern STRUCT = Pattern.compile("(\\w+)\\s*\\{(.*)\\}\\s*;?"); //$NON-NLS-1$
	private static final Pattern SET = Pattern.compile("(.+?)\\s*=\\s*(?:\"(.*)\"|(.+))"); //$NON-NLS-1$
	private static final Pattern TOKEN = Pattern.compile("\\s*(->|0[xX][0-9a-fA-F]+|\\d+|[A-Za-z_]\\w*|\\S)"); //$NON-NLS-1$

	private static class Type {
		final int size;
		final int align;
		final String pointee; // a pointer: the name of the type pointed to
		final Type element; // an array: the type of its elements
		final Map<String, Member> members; // a struct

		Type(int size, int align, String pointee, Type element, Map<String, Member> members) {
			this.size = size;
			this.align = align;
			this.pointee = pointee;
			this.element = element;
			this.members = members;
		}
	}

	private record Member(int offset, Type type) {
	}

	/** An object in memory (address >= 0) or a computed value. */
	private record Value(Type type, long address, long value) {
	}

	private final Map<String, Type> fTypes = new HashMap<>();
	private final Map<String, Value> fSymbols = new HashMap<>();
	private final byte[] fRam = new byte[0x10000];
	private int fTop;
	private boolean fBigEndian;

	public TargetImage() {
		for (String name : new String[] { "char", "unsigned char" }) { //$NON-NLS-1$ //$NON-NLS-2$
			type(name, 1);
		}
		for (String name : new String[] { "int", "unsigned int", "long", "unsigned long" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			type(name, 4);
		}
	}

	/**
	 * Fills the image from a text file, one call a line: "bigEndian true" (or false), "type NAME SIZE",
	 * "typedef TYPE NAME", "struct TAG { DECLARATION; ... }", "variable DECLARATION", "set LVALUE = EXPRESSION"
	 * or "set LVALUE = \"TEXT\"". Blank lines and lines that start with # are skipped. A wrong line fails with
	 * its number.
	 */
	public void load(Path file) throws IOException {
		List<String> lines = Files.readAllLines(file);
		for (int i = 0; i < lines.size(); i++) {
			String line = lines.get(i).trim();
			try {
				if (!line.isEmpty() && !line.startsWith("#")) { //$NON-NLS-1$
					call(line);
				}
			} catch (RuntimeException e) {
				throw new IllegalArgumentException("line " + (i + 1) + " (" + line + "): " + e.getMessage(), e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		}
	}

	private void call(String line) {
		Matcher call = matcher(CALL, line, "a call and its arguments"); //$NON-NLS-1$
		String arguments = call.group(2).trim();
		switch (call.group(1)) {
		case "bigEndian" -> setBigEndian(Boolean.parseBoolean(matcher(BOOLEAN, arguments, "true or false").group())); //$NON-NLS-1$ //$NON-NLS-2$
		case "type" -> { //$NON-NLS-1$
			Matcher type = matcher(TYPE, arguments, "type NAME SIZE"); //$NON-NLS-1$
			type(type.group(1), Integer.parseInt(type.group(2)));
		}
		case "typedef" -> { //$NON-NLS-1$
			Matcher typedef = matcher(TYPEDEF, arguments, "typedef TYPE NAME"); //$NON-NLS-1$
			typedef(typedef.group(2), typedef.group(1));
		}
		case "struct" -> { //$NON-NLS-1$
			Matcher struct = matcher(STRUCT, arguments, "struct TAG { DECLARATION; ... }"); //$NON-NLS-1$
			struct("struct " + struct.group(1), //$NON-NLS-1$
					Arrays.stream(struct.group(2).split(";")).filter(member -> !member.isBlank()).toArray(String[]::new)); //$NON-NLS-1$
		}
		case "variable" -> variable(arguments); //$NON-NLS-1$
		case "set" -> { //$NON-NLS-1$
			Matcher set = matcher(SET, arguments, "set LVALUE = EXPRESSION"); //$NON-NLS-1$
			set(set.group(1), set.group(2) != null ? set.group(2) : Long.decode(evaluate(set.group(3))));
		}
		default -> throw new IllegalArgumentException("Unknown call " + call.group(1) + "."); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	private static Matcher matcher(Pattern pattern, String text, String usage) {
		Matcher matcher = pattern.matcher(text);
		if (!matcher.matches()) {
			throw new IllegalArgumentException("Expected " + usage + "."); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return matcher;
	}

	/** The byte order of the target; set it before any value is written. */
	public void setBigEndian(boolean bigEndian) {
		fBigEndian = bigEndian;
	}

	public void type(String name, int size) {
		fTypes.put(name, new Type(size, size, null, null, null));
	}

	public void typedef(String name, String type) {
		fTypes.put(name, typeOf(type));
	}

	/** A struct such as "struct xLIST", from member declarations such as "char pcTaskName[16]". */
	public void struct(String name, String... declarations) {
		Map<String, Member> members = new LinkedHashMap<>();
		int offset = 0;
		int align = 1;
		for (String declaration : declarations) {
			Matcher matcher = declare(declaration);
			Type type = declaredType(matcher);
			offset = aligned(offset, type.align);
			members.put(matcher.group(2), new Member(offset, type));
			offset += type.size;
			align = Math.max(align, type.align);
		}
		fTypes.put(name, new Type(aligned(offset, align), align, null, null, members));
	}

	/** Places a variable such as "List_t pxReadyTasksLists[5]" and returns its address. */
	public long variable(String declaration) {
		Matcher matcher = declare(declaration);
		Type type = declaredType(matcher);
		long address = place(type);
		fSymbols.put(matcher.group(2), new Value(type, address, 0));
		return address;
	}

	/** Places an object of the given type, as the program would allocate it, and returns its address. */
	public long alloc(String type) {
		return place(typeOf(type));
	}

	/** Places a NUL-terminated string and returns its address. */
	public long string(String text) {
		byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
		long address = place(new Type(bytes.length + 1, 1, null, null, null));
		System.arraycopy(bytes, 0, fRam, (int) (address - RAM), bytes.length);
		return address;
	}

	/** Writes a number, or a string into a char array, to the object an expression names. */
	public void set(String lvalue, Object value) {
		Value object = new Parser(lvalue).parse();
		if (object.address < 0) {
			throw new IllegalArgumentException("Left operand of assignment is not an lvalue."); //$NON-NLS-1$
		}
		if (value instanceof String text) {
			byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
			System.arraycopy(bytes, 0, fRam, offset(object.address, bytes.length + 1), bytes.length);
		} else {
			write(object.address, object.type.size, ((Number) value).longValue());
		}
	}

	/** The value of a C expression, as GDB prints it. */
	public String evaluate(String expression) {
		Value value = new Parser(expression).parse();
		if (value.type.members != null) {
			return "{...}"; //$NON-NLS-1$
		}
		long number = rvalue(value);
		return value.type.pointee != null || value.type.element != null ? "0x" + Long.toHexString(number) //$NON-NLS-1$
				: Long.toString(number);
	}

	public byte[] read(long address, int length) {
		byte[] bytes = new byte[length];
		System.arraycopy(fRam, offset(address, length), bytes, 0, length);
		return bytes;
	}

	private static int aligned(int offset, int align) {
		return (offset + align - 1) / align * align;
	}

	private long place(Type type) {
		fTop = aligned(fTop, Math.max(type.align, 4));
		long address = RAM + fTop;
		fTop += type.size;
		offset(address, type.size);
		return address;
	}

	private int offset(long address, int length) {
		if (address < RAM || address + length > RAM + fRam.length) {
			throw new IllegalArgumentException("Cannot access memory at address 0x" + Long.toHexString(address)); //$NON-NLS-1$
		}
		return (int) (address - RAM);
	}

	private long readInt(long address, int size) {
		int at = offset(address, size);
		long value = 0;
		for (int i = 0; i < size; i++) {
			value = value << 8 | (fRam[at + (fBigEndian ? i : size - 1 - i)] & 0xff);
		}
		return value;
	}

	private void write(long address, int size, long value) {
		int at = offset(address, size);
		for (int i = 0; i < size; i++) {
			fRam[at + (fBigEndian ? size - 1 - i : i)] = (byte) (value >> 8 * i);
		}
	}

	private static Matcher declare(String declaration) {
		Matcher matcher = DECLARATION.matcher(declaration.trim());
		if (!matcher.matches()) {
			throw new IllegalArgumentException("Bad declaration: " + declaration); //$NON-NLS-1$
		}
		return matcher;
	}

	private Type declaredType(Matcher declaration) {
		Type type = typeOf(declaration.group(1));
		if (declaration.group(3) == null) {
			return type;
		}
		int count = Integer.parseInt(declaration.group(3));
		return new Type(type.size * count, type.align, null, type, null);
	}

	private Type typeOf(String name) {
		String type = name.trim().replaceAll("\\s+", " "); //$NON-NLS-1$ //$NON-NLS-2$
		if (type.endsWith("*")) { //$NON-NLS-1$
			return new Type(POINTER_SIZE, POINTER_SIZE, type.substring(0, type.length() - 1).trim(), null, null);
		}
		Type known = fTypes.get(type);
		if (known == null) {
			throw new IllegalArgumentException("No symbol \"" + type + "\" in current context."); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return known;
	}

	private long rvalue(Value value) {
		if (value.address < 0) {
			return value.value;
		}
		if (value.type.element != null) {
			return value.address;
		}
		if (value.type.members != null) {
			throw new IllegalArgumentException("Invalid cast of a struct value."); //$NON-NLS-1$
		}
		return readInt(value.address, value.type.size);
	}

	private Value deref(Value pointer) {
		if (pointer.type.element != null) {
			return new Value(pointer.type.element, pointer.address, 0);
		}
		if (pointer.type.pointee == null) {
			throw new IllegalArgumentException("Attempt to take contents of a non-pointer value."); //$NON-NLS-1$
		}
		return new Value(typeOf(pointer.type.pointee), rvalue(pointer), 0);
	}

	/** A recursive descent parser and evaluator of the C expressions GDB is asked for. */
	private class Parser {
		private final List<String> fTokens = new ArrayList<>();
		private int fPos;

		Parser(String expression) {
			Matcher matcher = TOKEN.matcher(expression);
			while (matcher.lookingAt()) {
				fTokens.add(matcher.group(1));
				matcher.region(matcher.end(), expression.length());
			}
			if (!expression.substring(matcher.regionStart()).isBlank()) {
				throw new IllegalArgumentException("A syntax error in expression, near `" + expression + "'."); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}

		Value parse() {
			Value value = unary();
			if (fPos != fTokens.size()) {
				throw syntaxError();
			}
			return value;
		}

		private IllegalArgumentException syntaxError() {
			return new IllegalArgumentException("A syntax error in expression, near `" //$NON-NLS-1$
					+ String.join("", fTokens.subList(Math.min(fPos, fTokens.size()), fTokens.size())) + "'."); //$NON-NLS-1$ //$NON-NLS-2$
		}

		private String peek(int ahead) {
			return fPos + ahead < fTokens.size() ? fTokens.get(fPos + ahead) : ""; //$NON-NLS-1$
		}

		private boolean accept(String token) {
			if (peek(0).equals(token)) {
				fPos++;
				return true;
			}
			return false;
		}

		private void expect(String token) {
			if (!accept(token)) {
				throw syntaxError();
			}
		}

		private boolean isTypeAt(int ahead) {
			String token = peek(ahead);
			return token.equals("struct") || token.equals("unsigned") //$NON-NLS-1$ //$NON-NLS-2$
					|| fTypes.containsKey(token) && !fSymbols.containsKey(token);
		}

		private Type typeName() {
			StringBuilder name = new StringBuilder(fTokens.get(fPos++));
			if (name.toString().equals("struct") || name.toString().equals("unsigned") && isTypeAt(0)) { //$NON-NLS-1$ //$NON-NLS-2$
				name.append(' ').append(fTokens.get(fPos++));
			}
			while (accept("*")) { //$NON-NLS-1$
				name.append('*');
			}
			return typeOf(name.toString());
		}

		private Value unary() {
			if (accept("&")) { //$NON-NLS-1$
				Value object = unary();
				if (object.address < 0) {
					throw new IllegalArgumentException("Attempt to take address of value not located in memory."); //$NON-NLS-1$
				}
				return new Value(new Type(POINTER_SIZE, POINTER_SIZE, "void", null, null), -1, object.address); //$NON-NLS-1$
			}
			if (accept("*")) { //$NON-NLS-1$
				return deref(unary());
			}
			if (accept("sizeof")) { //$NON-NLS-1$
				expect("("); //$NON-NLS-1$
				Type type = isTypeAt(0) ? typeName() : unary().type;
				expect(")"); //$NON-NLS-1$
				return new Value(typeOf("unsigned long"), -1, type.size); //$NON-NLS-1$
			}
			if (peek(0).equals("(") && isTypeAt(1)) { //$NON-NLS-1$
				fPos++;
				Type type = typeName();
				expect(")"); //$NON-NLS-1$
				return new Value(type, -1, rvalue(unary()));
			}
			return postfix();
		}

		private Value postfix() {
			Value value = primary();
			while (true) {
				if (accept(".")) { //$NON-NLS-1$
					value = member(value);
				} else if (accept("->")) { //$NON-NLS-1$
					value = member(deref(value));
				} else if (accept("[")) { //$NON-NLS-1$
					long index = rvalue(unary());
					expect("]"); //$NON-NLS-1$
					Value element = deref(value);
					value = new Value(element.type, element.address + index * element.type.size, 0);
				} else {
					return value;
				}
			}
		}

		private Value member(Value struct) {
			String name = fTokens.get(fPos++);
			Member member = struct.type.members == null ? null : struct.type.members.get(name);
			if (member == null) {
				throw new IllegalArgumentException("There is no member named " + name + "."); //$NON-NLS-1$ //$NON-NLS-2$
			}
			return new Value(member.type, struct.address + member.offset, 0);
		}

		private Value primary() {
			if (accept("(")) { //$NON-NLS-1$
				Value value = unary();
				expect(")"); //$NON-NLS-1$
				return value;
			}
			String token = peek(0);
			fPos++;
			if (Character.isDigit(token.charAt(0))) {
				return new Value(typeOf("long"), -1, Long.decode(token)); //$NON-NLS-1$
			}
			Value symbol = fSymbols.get(token);
			if (symbol == null) {
				throw new IllegalArgumentException("No symbol \"" + token + "\" in current context."); //$NON-NLS-1$ //$NON-NLS-2$
			}
			return symbol;
		}
	}
}
