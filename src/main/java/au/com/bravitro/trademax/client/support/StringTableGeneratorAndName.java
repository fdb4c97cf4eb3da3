/*
 * Pairs a display name with the table generator it labels; both are set once in the constructor
 * and only read afterwards.
 */
package au.com.bravitro.trademax.client.support;

import au.com.bravitro.trademax.client.support.table.export.AbstractStringTableGenerator;

public class StringTableGeneratorAndName {
    private final AbstractStringTableGenerator generator;
    private final String name;

    public StringTableGeneratorAndName(String name, AbstractStringTableGenerator generator) {
        this.generator = generator;
        this.name = name;
    }

    public AbstractStringTableGenerator getGenerator() {
        return generator;
    }

    public String getName() {
        return name;
    }
}
