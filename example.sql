-- Exemplo: o sistema EX com o formulário de clientes (mestre) e, num painel de detalhe, o
-- formulário de telefones do cliente (TELEFONE.CLIENTE_ID = CLIENTE.ID).
RUNSCRIPT FROM 'classpath:/wfr-schema.sql';

CREATE TABLE IF NOT EXISTS CLIENTE (ID INT PRIMARY KEY, NOME VARCHAR(100));
CREATE TABLE IF NOT EXISTS TELEFONE (ID INT PRIMARY KEY, CLIENTE_ID INT NOT NULL REFERENCES CLIENTE, NUMERO VARCHAR(20));
MERGE INTO CLIENTE VALUES (1, 'Ana'), (2, 'Bruno');
MERGE INTO TELEFONE VALUES (1, 1, '1111-1111'), (2, 2, '2222-2222'), (3, 2, '2222-3333');

MERGE INTO WFR_SISTEMA VALUES ('EX', FALSE);
MERGE INTO WFR_FORMULARIO VALUES (1, 'EX', 'Clientes', 'CLIENTE'), (2, 'EX', 'Telefones', 'TELEFONE');
MERGE INTO WFR_COMPONENTE VALUES
  (11, 1, 'HTMLElement', 'ID', 'Código', 10, 10, 200, 24),
  (12, 1, 'HTMLElement', 'NOME', 'Nome', 10, 40, 300, 24),
  (13, 1, 'HTMLDetailPanel', NULL, 'Telefones', 10, 80, 400, 120),
  (21, 2, 'HTMLElement', 'ID', 'Código', 10, 20, 200, 24),
  (22, 2, 'HTMLElement', 'NUMERO', 'Número', 10, 50, 200, 24);
MERGE INTO WFR_COMPONENTE_PROPRIEDADE VALUES (13, 'CODIGO_FORM', '2'), (13, 'PARAMETROS', 'CLIENTE_ID=ID');
