/*
 * Download states of an item, each with a fixed int code from 0 to 4, returned by both getValue
 * and getValueInteger.
 */
package br.com.pelranix.nuvemjornaleiro.models;

	public enum StatusEnum {
		/* Não baixados*/
		NORMAL(0),
		/* Baixando*/
		AGUARDANDO(1),
		CARREGANDO(2),
		/* Baixado*/
		DISPONIVEL(3),
		DISPONIVEL_OFFLINE(4);
		
		public int value;
		
		StatusEnum(int value) {
			this.value = value; 
		}
		
		public Integer getValueInteger(){
			return value;
		}

		public int getValue() {
			return value;
		}
	}
